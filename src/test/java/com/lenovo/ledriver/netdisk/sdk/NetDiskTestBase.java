/*
 * Shared base for the core's tests under Robolectric. Each test starts the server stubs, registers
 * a listener that records every core event, and logs on as a fresh random user whose drive starts
 * empty. Work the core hands to NetDiskService runs only while waitFor polls, which runs started
 * services and the main looper until a condition holds; upload and idle build on it. After each
 * test the core's databases are closed and its singletons cleared through reflection, so the next
 * test's application starts a new core.
 */
package com.lenovo.ledriver.netdisk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lenovo.ledriver.netdisk.db.DownloadManager;
import com.lenovo.ledriver.netdisk.db.PhotoObserver;
import com.lenovo.ledriver.netdisk.db.PreviewImageCache;
import com.lenovo.ledriver.netdisk.db.UploadManager;
import com.lenovo.ledriver.netdisk.http.NetDiskApi;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.ORDER_METHOD;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.message.AccountInfo2;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.netdisk.sdk.message.TransferTask;
import com.lenovo.ledriver.netdisk.service.NetDiskService;
import com.lenovo.ledriver.netdisk.utils.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The application (BaseApplication) has started the core as the program does; this logs on to the
 * cloud-drive stand-in with a fresh service ticket, runs the service the core starts and waits for
 * its threads. The core keeps singletons; they are dropped after each test so the next test's
 * application starts a fresh core.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NetDiskTestBase {
    /**
     * The current test's Robolectric application, set in startCore.
     */
    protected Application app;
    /**
     * Folder under the app's files dir where localFile writes; created in startCore.
     */
    protected File work;
    /** The account this test logs on as; its drive starts empty. */
    protected final String user = "user-" + UUID.randomUUID();
    /**
     * Every event the core sends to its listeners: {data, code}, and for a TransferTask (reused by
     * the core from report to report) its percent and bytes at that moment.
     */
    protected final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();
    /**
     * Entry [2] is getState() and [3] is getUpdateTime(), read at the moment of the call because
     * the same task object changes later; other data gets 0 and 0L in those slots.
     */
    protected final Callback<Object> listener = new Callback<Object>() {
        @Override
        public void onResult(Object obj, int code) {
            boolean task = obj instanceof TransferTask;
            events.add(new Object[] {obj, code, task ? ((TransferTask) obj).getState() : 0,
                    task ? ((TransferTask) obj).getUpdateTime() : 0L});
        }
    };

    /** A per-request callback that keeps the result and the code. */
    public static class Result<T> extends Callback<T> {
        /**
         * Counts down once, so await returns after the first answer; a later answer still
         * overwrites value and code.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile so a value written by the thread that answers is seen by the test after await.
         */
        public volatile T value;
        public volatile int code;

        @Override
        public void onResult(T obj, int result) {
            value = obj;
            code = result;
            done.countDown();
        }

        /**
         * Fails with "no answer" after 20 s and returns this, so calls chain as r.await().code.
         */
        public Result<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void startCore() throws Exception {
        server.Stubs.start();
        app = RuntimeEnvironment.getApplication();
        // External storage gets 200000 blocks, all free and available, so StatFs reads on it
        // report space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 200000, 200000);
        // Added before any logon, so events from the first request are recorded.
        NetDiskManager.addListener(listener);
        work = new File(app.getFilesDir(), "work");
        work.mkdirs();
    }

    /** True once no service start is pending and the download, upload and backup threads have ended. */
    protected Callable<Boolean> idle() {
        // A pending service start counts as busy, since waitFor would still run it; each manager's
        // private thread field is read by reflection, and null means its thread has ended.
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shadowOf(app).peekNextStartedService() == null
                        && field(DownloadManager.class, "workThread", DownloadManager.getInstance(null, null)) == null
                        && field(UploadManager.class, "uploadThread", UploadManager.getInstance(null, null)) == null
                        && field(PhotoObserver.class, "backupThread", PhotoObserver.getInstance(null, null)) == null;
            }
        };
    }

    @After
    public void dropCore() throws Exception {
        // Waits for the core to finish first, so no thread is still using a database when it is
        // closed below.
        waitFor(idle());
        NetDiskManager.removeListener(listener);
        // Each store's private database is closed before its singleton is dropped.
        for (Object store : new Object[] {DownloadManager.getInstance(null, null), UploadManager.getInstance(null, null),
                PhotoObserver.getInstance(null, null)}) {
            ((SQLiteDatabase) field(store.getClass(), "database", store)).close();
        }
        // Clearing instance lets the next test's application build these singletons anew.
        for (Class<?> c : new Class<?>[] {NetDiskApi.class, DownloadManager.class, UploadManager.class,
                PhotoObserver.class, PreviewImageCache.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(PrefsStore.class, "prefs", null);
        // NetDiskManager keeps its own reference to the API object, so it is pointed at what
        // NetDiskApi.getInstance() gives after instance was cleared, not at the dropped one.
        setStatic(NetDiskManager.class, "httpManager", NetDiskApi.getInstance());
    }

    /**
     * Reads a field declared in exactly class c, private ones included; inherited fields are not
     * found, and target is null for statics.
     */
    static Object field(Class<?> c, String name, Object target) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the service for each intent the core started, as the system would. */
    protected void runServices() {
        Intent intent;
        // Each getNextStartedService removes one intent, so the loop drains every pending start,
        // including ones queued by the services it runs.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(NetDiskService.class.getName(), intent.getComponent().getClassName());
            // A new service instance per intent: create, then startCommand with flags 0 and start
            // id 1.
            Robolectric.buildService(NetDiskService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Polls the condition for up to 30 s, running started services and the main looper. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before anything runs, so one that already holds returns at
        // once. Each round runs started services and the main looper's posted work, then sleeps 20
        // ms for background threads.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            runServices();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    protected AccountInfo2 logon() throws Exception {
        // Each call registers a new random key for the same user, so calling again reads the
        // account afresh without changing whose drive is used.
        String ticket = "ST-" + UUID.randomUUID();
        server.Stubs.SERVICE_TICKETS.put(ticket, user);
        Result<AccountInfo2> r = new Result<AccountInfo2>();
        assertTrue(NetDiskManager.getAccountInfo(ticket, r));
        r.await();
        assertEquals(200, r.code);
        assertNotNull(r.value);
        return r.value;
    }

    /**
     * Random contents make each file distinct; a name used twice in one test overwrites the
     * earlier file.
     */
    protected File localFile(String name, int size) throws Exception {
        File f = new File(work, name);
        byte[] data = new byte[size];
        new Random().nextBytes(data);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** Queues the files for upload into remoteDir and waits until each has landed. */
    protected void upload(String remoteDir, File... files) throws Exception {
        // The FINISHED count is taken before queuing so earlier uploads don't count: 2 finished
        // and 3 files means waiting for 5.
        final int before = NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).size();
        final ArrayList<String> paths = new ArrayList<String>();
        for (File f : files) {
            paths.add(f.getPath());
        }
        assertEquals(1, NetDiskManager.addUploads(paths, remoteDir));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NetDiskManager.getCachedTransfers(TRANSFER_STATE.FINISHED).size() == before + paths.size();
            }
        });
    }

    protected FileItem[] list(String path, int start, int count, ORDER_METHOD order) throws Exception {
        Result<FileItem[]> r = new Result<FileItem[]>();
        assertEquals(1, NetDiskManager.listFilesInPath(path, start, count, order, r));
        assertEquals(200, r.await().code);
        // A successful answer with a null value becomes an empty array, so callers can loop over
        // it.
        return r.value == null ? new FileItem[0] : r.value;
    }

    protected FileItem find(String dir, String name) throws Exception {
        // Looks only at the first 100 entries in name order and matches the path's ending /name;
        // it returns null when nothing matches.
        for (FileItem item : list(dir, 0, 100, ORDER_METHOD.NAME)) {
            if (item.getPath().endsWith("/" + name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The recorded code is unboxed for comparison; events may still arrive while it runs, and the
     * copy-on-write list lets it iterate without failing.
     */
    protected List<Object[]> eventsWithCode(int code) {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] e : events) {
            if ((Integer) e[1] == code) {
                found.add(e);
            }
        }
        return found;
    }

    /** Sets the device's network as the connectivity service reports it and tells the core. */
    protected void setNetwork(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks are registered as connected or disconnected; the active network prefers
        // wifi, then mobile, else null for offline.
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
        // The broadcast and a looper run tell the core of the change before the call returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }
}
