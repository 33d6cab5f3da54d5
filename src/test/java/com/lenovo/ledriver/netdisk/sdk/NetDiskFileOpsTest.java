/*
 * Exercises the write operations of the NetDiskManager facade: making folders, renaming, moving,
 * deleting and creating share links. Each call is expected to return 1 on taking the request; the
 * Result's code then gives the outcome, and find checks the drive's new state by listing the
 * folder.
 */
package com.lenovo.ledriver.netdisk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lenovo.ledriver.netdisk.sdk.message.FileItem;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The cloud file operations under the facade names the app calls them by. */
public class NetDiskFileOpsTest extends NetDiskTestBase {

    @Before
    public void onWifi() {
        setNetwork(true, false);
    }

    /**
     * Asserts that the request is taken and that the answer carries expectedCode; the value is
     * returned even on failure, where it carries an error message.
     */
    private FileItem createFolder(String path, int expectedCode) throws Exception {
        Result<FileItem> r = new Result<FileItem>();
        assertEquals(1, NetDiskManager.createFolder(path, r));
        assertEquals(expectedCode, r.await().code);
        return r.value;
    }

    @Test
    public void createFolderAndRefuseBadName() throws Exception {
        logon();
        FileItem folder = createFolder("/docs", 200);
        assertTrue(folder.isFolder());
        assertEquals("/docs", folder.getPath());
        assertTrue(find("/", "docs").isFolder());
        // the server's codes reach the app as the core's own: invalid name 601, existing name 603
        assertNotNull(createFolder("/a|b", 601).getErrorMsg());
        createFolder("/docs", 603);
    }

    @Test
    public void renameFile() throws Exception {
        logon();
        upload("/", localFile("old.txt", 2000));
        Result<Object> r = new Result<Object>();
        // Rename takes the listed item and only the new name; afterwards old.txt is gone and
        // new.txt is in the same folder.
        assertEquals(1, NetDiskManager.renameFile(find("/", "old.txt"), "new.txt", r));
        assertEquals(200, r.await().code);
        assertNull(find("/", "old.txt"));
        assertNotNull(find("/", "new.txt"));
    }

    @Test
    public void moveFiles() throws Exception {
        logon();
        createFolder("/dest", 200);
        upload("/", localFile("m.txt", 2000));
        Result<Object> r = new Result<Object>();
        // The move takes the items and the target folder item as listed; m.txt then leaves / and
        // is listed under /dest.
        assertEquals(1, NetDiskManager.moveFiles(new ArrayList<FileItem>(Arrays.asList(find("/", "m.txt"))),
                find("/", "dest"), r));
        assertEquals(200, r.await().code);
        assertNull(find("/", "m.txt"));
        assertNotNull(find("/dest", "m.txt"));
    }

    @Test
    public void deleteFiles() throws Exception {
        logon();
        upload("/", localFile("x.txt", 2000), localFile("y.txt", 2000));
        Result<Object> r = new Result<Object>();
        // Only x.txt is deleted; y.txt in the same folder stays.
        assertEquals(1, NetDiskManager.deleteFiles(new ArrayList<FileItem>(Arrays.asList(find("/", "x.txt"))), r));
        assertEquals(200, r.await().code);
        assertNull(find("/", "x.txt"));
        assertNotNull(find("/", "y.txt"));
    }

    @Test
    public void shareLink() throws Exception {
        logon();
        upload("/", localFile("s.txt", 2000));
        Result<String> r = new Result<String>();
        // The answer's value is the share link itself.
        assertEquals(1, NetDiskManager.createDelivery(new ArrayList<FileItem>(Arrays.asList(find("/", "s.txt"))), "", r));
        assertEquals(200, r.await().code);
        // The link is the assertion message, so a failure shows what came back.
        assertTrue(r.value, r.value.startsWith("https://"));
    }
}
