/*
 * Robolectric tests of the transfer queues driven through NetDiskManager against the test server
 * that the base class sets up. Uploads split into blocks report progress. A download paused from a
 * progress callback resumes from the bytes already on disk. The tests also cover pausing, resuming
 * and deleting queued transfers, and network changes that hold or restart the upload queue. A
 * swapped session id and a full disk each leave the transfer stuck in the ongoing list. Each test
 * logs on and sets the network first, then observes outcomes through the recorded events, the
 * transfer lists and the files.
 */
package com.lenovo.ledriver.netdisk.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lenovo.ledriver.netdisk.http.FileHashUtil;
import com.lenovo.ledriver.netdisk.http.NetDiskApi;
import com.lenovo.ledriver.netdisk.http.UploadBlock;
import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Upload and download queues: several blocks, progress, resume, pause/resume/delete, and their error paths. */
public class NetDiskTransferTest extends NetDiskTestBase {
    /**
     * One mebibyte, the unit in which test file sizes and the 4 MiB block size are written.
     */
    private static final int MB = 1024 * 1024;

    /**
     * Reads the whole file into memory for byte-for-byte comparison; the int cast holds for the
     * sizes these tests use.
     */
    private static byte[] bytes(File f) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        byte[] data = new byte[(int) raf.length()];
        raf.readFully(data);
        raf.close();
        return data;
    }

    private String downloadDir() {
        // Ends with "/" so the downloaded file name can be appended directly.
        return new File(work, "dl").getPath() + "/";
    }

    @Test
    public void uploadsOfSeveralBlocksLandWithProgress() throws Exception {
        logon();
        setNetwork(true, false);
        // 9 MiB + 100 bytes cuts into three blocks of 4 MiB, 4 MiB and 1 MiB + 100 bytes. 4 MiB +
        // 1 byte ends in a one-byte block, and 1000 bytes fits in one block.
        File big = localFile("big.bin", 9 * MB + 100);
        File two = localFile("two.bin", 4 * MB + 1);
        File small = localFile("small.txt", 1000);
        upload("/", big, two, small);
        for (File f : new File[] {big, two, small}) {
            assertEquals(f.length(), find("/", f.getName()).getSizeByte());
        }
        int done = 0;
        boolean between = false;
        // Only the big file's code-2 events are scanned; their third element is read as a
        // percentage. between needs some value strictly inside 0..100, and done must reach 100.
        for (Object[] e : eventsWithCode(2)) {
            if (((TransferTask) e[0]).getPath().equals(big.getPath())) {
                between |= (Integer) e[2] > 0 && (Integer) e[2] < 100;
                done = Math.max(done, (Integer) e[2]);
            }
        }
        assertTrue(between);
        assertEquals(100, done);
        // One code-6 event per uploaded file, three in all, each carrying request state 1.
        assertEquals(3, eventsWithCode(6).size());
        for (Object[] e : eventsWithCode(6)) {
            assertEquals(1, ((TransferTask) e[0]).getRequest().getState());
        }
    }

    @Test
    public void blocksPastTwoGibibytesKeepTheirOffsets() throws Exception {
        // a sparse file of 513 blocks: the last one starts at 2 GiB
        File huge = new File(work, "huge.bin");
        RandomAccessFile raf = new RandomAccessFile(huge, "rw");
        // 2^31 + 4 MiB bytes: the first 2^31 bytes make 512 blocks of 4 MiB, and the extra 4 MiB
        // adds a 513th. That block starts at 512 x 4 MiB = 2^31, one past Integer.MAX_VALUE, so
        // the offset only holds as a long.
        raf.setLength((1L << 31) + 4 * MB);
        raf.close();
        List<UploadBlock> blocks = FileHashUtil.computeChunkHashes(huge.getPath());
        // Only the computed block list is kept, so the large sparse file is removed before the
        // asserts.
        huge.delete();
        assertEquals(513, blocks.size());
        assertEquals(1L << 31, blocks.get(512).getOffset());
    }

    @Test
    public void downloadsComeBackByteIdenticalResumedAfterInterruption() throws Exception {
        logon();
        setNetwork(true, false);
        File big = localFile("big.bin", 9 * MB + 100);
        File small = localFile("small.txt", 1500);
        upload("/", big, small);
        // pressed "pause" on the transfer list while the big file is coming in
        final AtomicLong pausedAt = new AtomicLong(-1);
        NetDiskManager.addListener(new Callback<Object>() {
            @Override
            public void onResult(Object obj, int code) {
                // Reacts only to the first code-1 event whose task state exceeds 10. It records
                // that task's update time and pauses every ongoing transfer with state 3,
                // mimicking a mid-download press.
                if (code == 1 && pausedAt.get() < 0 && ((TransferTask) obj).getState() > 10) {
                    pausedAt.set(((TransferTask) obj).getUpdateTime());
                    NetDiskManager.changeTransferState(NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING), 3, null);
                }
            }
        });
        // Two files are queued in one call, and the call returns 1.
        assertEquals(1, NetDiskManager.addDownloads(Arrays.asList(find("/", "big.bin"), find("/", "small.txt")),
                downloadDir()));
        waitFor(idle());
        File got = new File(downloadDir(), "big.bin");
        // The pause fired and stopped big.bin short of its full length, so nothing is in the
        // finished list yet.
        assertTrue(pausedAt.get() > 0 && got.length() < big.length());
        assertTrue(NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED).isEmpty());

        // The event count is marked here so the first event after the resume can be read.
        int mark = events.size();
        Result<Object> resumed = new Result<Object>();
        // A null list with state 1 resumes the paused transfers; the callback reports code 200.
        assertEquals(1, NetDiskManager.changeTransferState(null, 1, resumed));
        assertEquals(200, resumed.await().code);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED).size() == 2;
            }
        });
        // the first report of the resumed run starts from the bytes already on disk
        assertTrue((Long) events.get(mark)[3] > 0);
        assertArrayEquals(bytes(big), bytes(got));
        assertArrayEquals(bytes(small), bytes(new File(downloadDir(), "small.txt")));
        // The .hash file next to the download is gone once the download is complete.
        assertFalse(new File(downloadDir(), "big.bin.hash").exists());
    }

    @Test
    public void pauseResumeAndDeleteTransfers() throws Exception {
        logon();
        setNetwork(true, false);
        File a = localFile("a.txt", 2000);
        File b = localFile("b.txt", 2000);
        NetDiskManager.addUploads(Arrays.asList(a.getPath(), b.getPath()), "/");
        Result<Object> paused = new Result<Object>();
        // Pauses all cached uploads right after queueing, so neither a.txt nor b.txt finishes, and
        // the first queued item has state 3.
        assertEquals(1, NetDiskManager.changeCachedTransferState(null, 3, paused));
        assertEquals(200, paused.await().code);
        waitFor(idle());
        assertTrue(NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).isEmpty());
        List<TransferItem> queued = NetDiskManager.getCachedTransfers(TRANSFER_STATE.ONGOING);
        assertEquals(3, queued.get(0).getState());

        // Resumes only the first queued upload; the call returns 2, and just that one reaches the
        // finished list.
        assertEquals(2, NetDiskManager.changeCachedTransferState(queued.subList(0, 1), 1, null));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).size() == 1;
            }
        });
        assertNotNull(find("/", "a.txt"));
        // Deleting the remaining ongoing upload returns 2, empties the list, and b.txt never
        // reaches the server.
        assertEquals(2, NetDiskManager.deleteCachedTransfers(NetDiskManager.getCachedTransfers(TRANSFER_STATE.ONGOING),
                TRANSFER_STATE.ONGOING));
        assertTrue(NetDiskManager.getCachedTransfers(TRANSFER_STATE.ONGOING).isEmpty());

        assertEquals(1, NetDiskManager.addDownload(find("/", "a.txt"), downloadDir()));
        // The download of a.txt is paused before deletion, and the deletion leaves no partial file
        // in the download folder.
        NetDiskManager.changeTransferState(NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING), 3, null);
        assertEquals(2, NetDiskManager.deleteTransfers(NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING),
                TRANSFER_STATE.ONGOING));
        waitFor(idle());
        assertTrue(NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING).isEmpty());
        assertFalse(new File(downloadDir(), "a.txt").exists());
        assertNull(find("/", "b.txt"));
    }

    @Test
    public void networkStateAsTheAppReadsItAndWifiRestartsTheQueue() throws Exception {
        logon();
        // The first flag drives isWifiConnected and the second still counts as an available
        // network.
        setNetwork(false, true);
        assertFalse(NetDiskManager.isWifiConnected());
        assertTrue(NetDiskManager.isNetworkAvailable());
        setNetwork(false, false);
        assertFalse(NetDiskManager.isNetworkAvailable());
        // With no network the upload stays queued after the queue goes idle.
        NetDiskManager.addUploads(Arrays.asList(localFile("n.txt", 2000).getPath()), "/");
        waitFor(idle());
        assertTrue(NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).isEmpty());
        setNetwork(true, false);
        assertTrue(NetDiskManager.isWifiConnected());
        // Turning Wi-Fi on emits code-10 events, and the queued upload then completes on its own.
        assertFalse(eventsWithCode(10).isEmpty());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).size() == 1;
            }
        });
        assertNotNull(find("/", "n.txt"));
    }

    @Test
    public void lostSessionStopsBothQueues() throws Exception {
        logon();
        setNetwork(true, false);
        upload("/", localFile("d.txt", 2000));
        FileItem remote = find("/", "d.txt");
        // Overwrites the private session id on the API singleton through reflection, so later
        // requests carry "expired".
        setStaticSession("expired");
        NetDiskManager.addUploads(Arrays.asList(localFile("u.txt", 2000).getPath()), "/");
        NetDiskManager.addDownload(remote, downloadDir());
        waitFor(idle());
        // With the bad session, the first queued upload and the first queued download each sit in
        // state 1 and none finishes.
        assertEquals(1, NetDiskManager.getCachedTransfers(TRANSFER_STATE.ONGOING).get(0).getState());
        assertEquals(1, NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING).get(0).getState());
        assertTrue(NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED).isEmpty());
    }

    private void setStaticSession(String sid) throws Exception {
        java.lang.reflect.Field f = NetDiskApi.class.getDeclaredField("sessionId");
        f.setAccessible(true);
        f.set(NetDiskApi.getInstance(), sid);
    }

    @Test
    public void downloadWithoutSpaceIsSetAside() throws Exception {
        logon();
        setNetwork(true, false);
        upload("/", localFile("e.txt", 3000));
        // Registers 100 blocks, all free and available, for external storage, too little for the
        // 3000-byte download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        assertEquals(1, NetDiskManager.addDownload(find("/", "e.txt"), downloadDir()));
        waitFor(idle());
        List<Object[]> done = eventsWithCode(5);
        // The last code-5 event carries request state 4, the transfer stays in the ongoing list
        // with state 4, and no file is written.
        assertEquals(4, ((TransferTask) done.get(done.size() - 1)[0]).getRequest().getState());
        assertEquals(4, NetDiskManager.getTransfers(TRANSFER_STATE.ONGOING).get(0).getState());
        assertFalse(new File(downloadDir(), "e.txt").exists());
    }
}
