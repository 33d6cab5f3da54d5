/*
 * Robolectric tests that drive the cloud tab's keyword box into the search screen and cover
 * several flows: running searches, the keyword history, the long-press move, rename and delete
 * actions on results, and opening files for preview. Files are seeded through the base class
 * before the tab opens. Each step then polls the widgets through waitFor until the asynchronous
 * listing or toast catches up. The two helpers capture the activity intent that the main screen
 * started and build that activity, so a test must click first and call the helper after.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.FilePreviewActivity;
import com.lenovo.ledriver.activity.FileSearchActivity;
import com.lenovo.ledriver.activity.UploadPathActivity;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CommonDialog;
import com.lenovo.ledriver.view.EditTextAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Searching the drive from the cloud tab, and previewing its files. */
public class CloudTabSearchPreviewTest extends CloudTabTestBase {

    /**
     * Takes the next intent the main activity started, checks that it targets the search screen,
     * and builds a set-up instance from it. The keyword box must have been clicked just before, or
     * there is no intent to read.
     */
    private FileSearchActivity openSearch() {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FileSearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FileSearchActivity.class, next).setup().get();
    }

    /**
     * Holds true only when the adapter has exactly names.length rows and each row's path ends in
     * the given name, in order. Called with no names, it waits for an empty list.
     */
    private void waitForResults(final ListView list, final String... names) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (list.getAdapter().getCount() != names.length) {
                    return false;
                }
                for (int i = 0; i < names.length; i++) {
                    // Matching on "/" plus the name keeps "report.txt" from being satisfied by a
                    // path such as "/reported.txt", and keeps "port.txt" from matching
                    // "/report.txt".
                    if (!((FileItem) list.getAdapter().getItem(i)).getPath().endsWith("/" + names[i])) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void searchKeepsHistoryAndTellsNoResult() throws Exception {
        put("report.txt", 10, System.currentTimeMillis());
        put("other.txt", 10, System.currentTimeMillis());
        openTab();
        page("type_allcontent").getView().findViewById(R.id.et_keyword).performClick();
        FileSearchActivity search = openSearch();
        EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        // "port" matches only report.txt here, so exactly one row is expected.
        keyword.setText("port");
        search.findViewById(R.id.ll_action).performClick();
        waitForResults(results, "report.txt");
        keyword.setText("zzz");
        search.findViewById(R.id.ll_action).performClick();
        // A keyword with no hits shows a toast rather than rows, so the check polls the latest
        // toast text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "未搜索到结果".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, results.getAdapter().getCount());

        // a new search screen lists the keywords, newest first; a tap searches again
        page("type_allcontent").getView().findViewById(R.id.et_keyword).performClick();
        search = openSearch();
        ListView history = (ListView) search.findViewById(R.id.lv_search_history);
        // Four rows, with "zzz" at index 1 ahead of "port" at index 2: the later search comes
        // first.
        assertEquals(4, history.getAdapter().getCount());
        assertEquals("zzz", history.getAdapter().getItem(1));
        assertEquals("port", history.getAdapter().getItem(2));
        // Clicking the "port" entry reruns that search and yields report.txt again.
        shadowOf(history).performItemClick(2);
        waitForResults((ListView) search.findViewById(R.id.lv_search), "report.txt");
        // a search from the keyword box shows its results in front of the history
        ((EditText) search.findViewById(R.id.et_keyword)).setText("other");
        search.findViewById(R.id.ll_action).performClick();
        // The result list is checked as visible right after the click, before its rows are
        // awaited.
        assertEquals(View.VISIBLE, search.findViewById(R.id.lv_search).getVisibility());
        waitForResults((ListView) search.findViewById(R.id.lv_search), "other.txt");
    }

    @Test
    public void movedResultsLeaveTheList() throws Exception {
        put("report.txt", 10, System.currentTimeMillis());
        put("import.txt", 10, System.currentTimeMillis());
        openTab();
        page("type_allcontent").getView().findViewById(R.id.et_keyword).performClick();
        FileSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("port");
        search.findViewById(R.id.ll_action).performClick();
        final ListView results = (ListView) search.findViewById(R.id.lv_search);
        // "port" matches both report.txt and import.txt, so the count alone is awaited; the row
        // order is not fixed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter().getCount() == 2;
            }
        });
        // The path of row 0 is captured because which file lands first is not known in advance.
        String moved = ((FileItem) results.getAdapter().getItem(0)).getPath();
        // A long-click on row 0, with a null view, selects that row for the action bar.
        results.getOnItemLongClickListener().onItemLongClick(results, null, 0, 0);
        search.findViewById(R.id.rb_more).performClick();
        // The second option of the "more" dialog starts the folder picker for a result. The picker
        // is checked and then answered with result code 1 and no data.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_title2).performClick();
        Intent move = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(UploadPathActivity.class.getName(), move.getComponent().getClassName());
        shadowOf(search).receiveResult(move, 1, null);
        // With the result delivered, the list goes from 2 rows to 1, and the row that remains is
        // not the moved one.
        assertEquals(1, results.getAdapter().getCount());
        assertNotEquals(moved, ((FileItem) results.getAdapter().getItem(0)).getPath());
    }

    @Test
    public void renamedAndDeletedResultsRefreshTheList() throws Exception {
        put("report.txt", 10, System.currentTimeMillis());
        put("other.txt", 10, System.currentTimeMillis());
        openTab();
        page("type_allcontent").getView().findViewById(R.id.et_keyword).performClick();
        FileSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("port");
        search.findViewById(R.id.ll_action).performClick();
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        waitForResults(results, "report.txt");
        results.getOnItemLongClickListener().onItemLongClick(results, null, 0, 0);
        search.findViewById(R.id.rb_more).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getDialogTitleLayoutOne().performClick();
        EditTextAlertDialog rename = (EditTextAlertDialog) ShadowDialog.getLatestDialog();
        rename.getEditText().setText("reported.txt");
        rename.getSureBtn().performClick();
        // After confirming, the list shows the renamed file, so the result row was refreshed
        // rather than left stale.
        waitForResults(results, "reported.txt");

        results.getOnItemLongClickListener().onItemLongClick(results, null, 0, 0);
        search.findViewById(R.id.rb_delete).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getDialogTitleLayoutOne().performClick();
        waitForResults(results);
    }

    /**
     * Clicks a row of the given page and builds the preview activity from the intent started for a
     * result.
     */
    private FilePreviewActivity preview(LeDriverContentFragment page, int position) throws Exception {
        row(page, position).performClick();
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FilePreviewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FilePreviewActivity.class, next).setup().get();
    }

    @Test
    public void previewPictureAndDocumentNotOtherTypes() throws Exception {
        long now = System.currentTimeMillis();
        File picture = put("p.png", 0, now);
        // Overwrites the seeded file with a real 40x30 PNG so the preview can decode it. The
        // timestamp is restored afterwards because writing changes it; it stays newer than d.pdf
        // (now - 1000) and o.bin (now - 2000), matching the order awaited below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        picture.setLastModified(now);
        put("d.pdf", 100, now - 1000);
        put("o.bin", 10, now - 2000);
        openTab();
        LeDriverContentFragment all = page("type_allcontent");
        waitForNames(all, "p.png", "d.pdf", "o.bin");

        final ImageView image = (ImageView) preview(all, 0).findViewById(R.id.iv_preview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Drawable d = image.getDrawable();
                // The image is accepted only once a drawable is set that was not created from the
                // preview-failure resource.
                return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.previewfail;
            }
        });

        final WebView web = (WebView) preview(all, 1).findViewById(R.id.webview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // For the PDF, any URL loaded into the web view counts as a preview.
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });

        // The .bin row opens no preview; it shows the unsupported-preview toast instead.
        row(all, 2).performClick();
        assertEquals(ToastUtils.getString(R.string.unsupport_preview), ShadowToast.getTextOfLatestToast());
    }
}
