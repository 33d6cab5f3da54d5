/*
 * Checks the all-content page's order and that each category page shows only its own files. The
 * sort is switched with the sort button and the private sortNameLayout and sortTimeLayout views,
 * reached by reflection. Categories are chosen by tapping children of the tab strip, and each page
 * is read from FragmentCache by its type key.
 */
package com.lenovo.ledriver.fragment;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.ledriver.R;

import org.junit.Test;

/** The list's order and the category pages. */
public class CloudTabListTest extends CloudTabTestBase {

    @Test
    public void sortByNameAndByTime() throws Exception {
        long now = System.currentTimeMillis();
        // b.txt is newest, a.txt a minute older and c.txt two minutes older. Time order b, a, c
        // thus differs from name order a, b, c, so each switch shows in the list.
        put("b.txt", 10, now);
        put("a.txt", 10, now - 60000);
        put("c.txt", 10, now - 120000);
        openTab();
        LeDriverContentFragment all = page("type_allcontent");
        waitForNames(all, "b.txt", "a.txt", "c.txt");
        all.getView().findViewById(R.id.iv_sort).performClick();
        ((android.view.View) get(all, "sortNameLayout")).performClick();
        waitForNames(all, "a.txt", "b.txt", "c.txt");
        all.getView().findViewById(R.id.iv_sort).performClick();
        ((android.view.View) get(all, "sortTimeLayout")).performClick();
        waitForNames(all, "b.txt", "a.txt", "c.txt");
    }

    @Test
    public void switchCategoryPages() throws Exception {
        long now = System.currentTimeMillis();
        put("dir", -1, now);
        put("p.jpg", 10, now - 1000);
        put("d.pdf", 10, now - 2000);
        put("v.mp4", 10, now - 3000);
        put("s.mp3", 10, now - 4000);
        put("o.bin", 10, now - 5000);
        // old.pdf is 40 days old and sits inside dir. The expected arrays list it on the document
        // page but not on the recent page, which also leaves out the folder.
        put("dir/old.pdf", 10, now - 40L * 24 * 3600 * 1000);
        openTab();
        waitForNames(page("type_allcontent"), "dir", "p.jpg", "d.pdf", "v.mp4", "s.mp3", "o.bin");
        ViewGroup tabs = (ViewGroup) ((HorizontalScrollView) main.findViewById(R.id.tabPageIndicator)).getChildAt(0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        String[] types = {"type_recent", "type_picture", "type_document", "type_video", "type_music", "type_other"};
        String[][] shown = {{"p.jpg", "d.pdf", "v.mp4", "s.mp3", "o.bin"}, {"p.jpg"}, {"d.pdf", "old.pdf"},
                {"v.mp4"}, {"s.mp3"}, {"o.bin"}};
        for (int i = 0; i < types.length; i++) {
            // Child 0 of the strip is the all-content page, so types[i] sits at tab and pager
            // index i + 1.
            tabs.getChildAt(i + 1).performClick();
            // check puts the page number into the failure message instead of a bare assertion.
            check(pager.getCurrentItem() == i + 1, "page " + (i + 1));
            waitForNames(page(types[i]), shown[i]);
        }
    }
}
