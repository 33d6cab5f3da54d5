/*
 * Checks the read side of the NetDiskManager facade against the server stubs. Each test logs on,
 * uploads random files through the base helpers and compares the names that come back from paged
 * listing, recent files, category listing and name search. The request methods are expected to
 * return 1 on taking the request, and the answer's code 200 arrives later through Result.
 */
package com.lenovo.ledriver.netdisk.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lenovo.ledriver.netdisk.sdk.ConstantDef.LIST_FILE;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.ORDER_METHOD;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.FileRequest;

import org.junit.Before;
import org.junit.Test;

/** Log on, quota, and the ways the app reads the drive: folder pages, recent files, category, search. */
public class NetDiskBrowseTest extends NetDiskTestBase {

    @Before
    public void onWifi() {
        setNetwork(true, false);
    }

    /**
     * Keeps the text after the last slash of each path: /docs/a.txt gives a.txt. A path without a
     * slash is kept whole, since lastIndexOf gives -1.
     */
    private static String[] names(FileItem[] items) {
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i].getPath().substring(items[i].getPath().lastIndexOf('/') + 1);
        }
        return names;
    }

    @Test
    public void logonGivesAccountAndQuota() throws Exception {
        AccountInfo2 account = logon();
        assertSame(account, NetDiskManager.getAccount());
        assertTrue(account.getQuotaBytes() > 0);
        assertEquals(0, account.getUsedBytes());
        // Logging on again fetches the account afresh, so the used bytes now show the 5000-byte
        // upload.
        upload("/", localFile("a.bin", 5000));
        assertEquals(5000, logon().getUsedBytes());
    }

    @Test
    public void listFolderPagedInEachOrder() throws Exception {
        logon();
        upload("/", localFile("b.txt", 2000), localFile("a.txt", 2000), localFile("c.txt", 2000));
        // Pages of two starting at 0 and at 2 split the three names in name order, whatever order
        // they were uploaded in.
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, names(list("/", 0, 2, ORDER_METHOD.NAME)));
        assertArrayEquals(new String[] {"c.txt"}, names(list("/", 2, 2, ORDER_METHOD.NAME)));
        FileItem[] byTime = list("/", 0, 10, ORDER_METHOD.TIME);
        assertEquals(3, byTime.length);
        // In time order the first item is no older than the last.
        assertTrue(byTime[0].getModifiedTime().compareTo(byTime[2].getModifiedTime()) >= 0);
    }

    @Test
    public void recentFilesByTime() throws Exception {
        logon();
        upload("/", localFile("new.txt", 2000));
        Result<FileItem[]> r = new Result<FileItem[]>();
        assertEquals(1, NetDiskManager.searchByTime(30, 0, 100, ORDER_METHOD.TIME, r));
        assertEquals(200, r.await().code);
        assertArrayEquals(new String[] {"new.txt"}, names(r.value));
    }

    @Test
    public void listByCategory() throws Exception {
        logon();
        upload("/", localFile("p.jpg", 3000), localFile("d.pdf", 3000), localFile("s.mp3", 3000));
        Result<FileItem[]> r = new Result<FileItem[]>();
        // Each category lists only its own type: p.jpg for pictures and d.pdf for documents, and
        // s.mp3 in neither.
        assertEquals(1, NetDiskManager.listFilesByType(LIST_FILE.PICTURE, 0, 100, r));
        assertArrayEquals(new String[] {"p.jpg"}, names(r.await().value));
        r = new Result<FileItem[]>();
        NetDiskManager.listFilesByType(LIST_FILE.DOC, 0, 100, r);
        assertArrayEquals(new String[] {"d.pdf"}, names(r.await().value));
    }

    @Test
    public void searchFindsByName() throws Exception {
        logon();
        upload("/", localFile("report.txt", 2000), localFile("other.txt", 2000));
        Result<FileItem[]> r = new Result<FileItem[]>();
        // Matches part of a name: "port" finds report.txt and not other.txt.
        assertEquals(1, NetDiskManager.searchFiles(new FileRequest("", "port", "", 0, 1000), r));
        assertEquals(200, r.await().code);
        assertArrayEquals(new String[] {"report.txt"}, names(r.value));
    }
}
