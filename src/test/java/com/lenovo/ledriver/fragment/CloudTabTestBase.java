/*
 * Resets the cloud tab's static state before each test and writes files for the logged-on user
 * straight into a per-user folder on disk through put. openTab then starts MainActivity. The other
 * helpers read a page's fileList and listView: waitForNames polls until the names match in order,
 * and row waits until a row is laid out. set and get reach private and static fields by
 * reflection. Most tests call put before openTab, so the first listing already holds the files.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.FragmentCache;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Logs on as a fresh user, puts files on that user's drive as the cloud-drive stand-in keeps them
 * (plain files under its folder), then starts MainActivity, which opens on the cloud tab.
 */
public abstract class CloudTabTestBase extends NetDiskTestBase {
    /**
     * Set by openTab and null until then, so the helpers and tests that use it need openTab first.
     */
    protected MainActivity main;

    @Before
    public void freshTab() throws Exception {
        // Pages and the sort order are kept in statics the program never clears within one run.
        set(FragmentCache.class, null, "fragmentCache", new HashMap<String, Object>());
        set(LeDriverContentFragment.class, null, "sortOrder", "time");
        // Select mode and the opened-folder flag are static as well and are reset for the same
        // reason.
        Constant.setSelectMode(false);
        Constant.setFolderOpened(false);
    }

    /**
     * Sets a field declared on c itself, not an inherited one; a null target makes it set a static
     * field.
     */
    static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object get(Object target, String name) throws Exception {
        // Looks the field up on target's runtime class only, so a field declared in a superclass
        // is not found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** A file (or, with size -1, a folder) at a cloud path of this user's drive. */
    protected File put(String path, int size, long modified) throws Exception {
        // The root comes from the stubs.clouddir system property, or target/clouddir without it.
        // The user name is URL-encoded so that it forms a single folder name.
        File home = new File(System.getProperty("stubs.clouddir", "target/clouddir"), URLEncoder.encode(user, "UTF-8"));
        File f = new File(home, path);
        // Any negative size makes a folder. For a path that already exists mkdirs changes nothing,
        // so tests use put to get a folder's File again.
        if (size < 0) {
            f.mkdirs();
        } else {
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[size]);
            out.close();
        }
        // The time is set last so that writing the bytes does not replace the time the list sorts
        // by.
        f.setLastModified(modified);
        return f;
    }

    /** Logs on (the ticket also goes where the app keeps it) and starts the main screen. */
    protected void openTab() throws Exception {
        logon();
        // A random "ST-" value is registered for this user in server.Stubs.SERVICE_TICKETS and
        // stored as the app's user token, so the app's requests count as this user's.
        String ticket = "ST-" + UUID.randomUUID();
        server.Stubs.SERVICE_TICKETS.put(ticket, user);
        Constant.setUserToken(ticket);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected LeDriverContentFragment page(String type) {
        // Returns the page that MainActivity's fragments left in FragmentCache under this type
        // key.
        return (LeDriverContentFragment) FragmentCache.getFragment(type);
    }

    /** Waits until the page shows exactly these names, in order. */
    protected void waitForNames(final LeDriverContentFragment page, final String... names) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return names(page).equals(java.util.Arrays.asList(names));
                }
            });
        } catch (AssertionError e) {
            // On time-out, waitFor's AssertionError is wrapped with the names actually shown, so a
            // failure prints what the page listed.
            throw new AssertionError("shown: " + names(page), e);
        }
    }

    protected static List<String> names(LeDriverContentFragment page) {
        List<String> names = new ArrayList<String>();
        for (FileItem item : page.fileList) {
            // Keeps the text after the last slash, so "/big/f001.txt" becomes "f001.txt".
            names.add(item.getPath().substring(item.getPath().lastIndexOf('/') + 1));
        }
        return names;
    }

    /** The row view of position i once the list has laid it out. */
    protected View row(final LeDriverContentFragment page, final int i) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The RecyclerView has a holder for a position only once it is laid out, so this
                // waits instead of failing on null.
                return page.listView.findViewHolderForAdapterPosition(i) != null;
            }
        });
        return page.listView.findViewHolderForAdapterPosition(i).itemView;
    }

    protected void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    protected static void check(boolean condition, String what) {
        // Adds what, naming the failed check, to the assertion's message.
        assertTrue(what, condition);
    }
}
