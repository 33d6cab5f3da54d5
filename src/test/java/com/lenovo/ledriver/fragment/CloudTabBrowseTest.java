/*
 * Checks folder navigation on the all-content page. The test enters a 130-file folder through
 * onItemClick, gets a first page of 100 and loads the rest on scroll. It then uses the back key to
 * return to the root and pulls to refresh, picking up a file added on the drive meanwhile. The
 * title, back layout and list are read directly from LedriverFragment statics and page fields.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import java.util.concurrent.Callable;

/** Folders of the cloud tab: paging, entering and leaving a folder, pull to refresh. */
public class CloudTabBrowseTest extends CloudTabTestBase {

    @Test
    public void pageEnterLeaveAndRefresh() throws Exception {
        long now = System.currentTimeMillis();
        put("big", -1, now);
        // Each file is one second older than the one before it, so under time order f000 is first
        // and f129 is last.
        for (int i = 0; i < 130; i++) {
            put(String.format("big/f%03d.txt", i), 10, now - i * 1000L);
        }
        put("top.txt", 10, now);
        openTab();
        final LeDriverContentFragment all = page("type_allcontent");
        waitForNames(all, "big", "top.txt");

        // Calls the page's item click handler directly with a null view; position 0 is big, per
        // the order just waited for.
        all.onItemClick(null, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only 100 of the 130 files arrive at first, which is the page size this test
                // expects.
                return all.fileList.size() == 100;
            }
        });
        assertEquals("/big", all.currentPath);
        assertEquals(View.VISIBLE, LedriverFragment.backLayout.getVisibility());
        assertEquals("big", LedriverFragment.titleView.getText().toString());

        // scrolled to the end, the list asks for the next page
        all.listView.scrollToPosition(100);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The next page adds the remaining 30, for 130 in all, with f129 at index 129.
                return all.fileList.size() == 130;
            }
        });
        assertEquals("f129.txt", names(all).get(129));

        // Back goes up to the root
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForNames(all, "big", "top.txt");
        assertEquals(View.GONE, LedriverFragment.backLayout.getVisibility());

        // a file that came meanwhile shows after a pull
        put("new.txt", 10, now + 5000);
        SwipeRefreshLayout refresh = all.refreshLayout;
        ((SwipeRefreshLayout.OnRefreshListener) get(refresh, "mListener")).onRefresh();
        // Runs 600 ms of main-looper time so that work posted by the refresh can complete before
        // the names are checked.
        idleFor(600);
        waitForNames(all, "big", "new.txt", "top.txt");
    }
}
