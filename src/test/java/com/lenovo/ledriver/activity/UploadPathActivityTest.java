/*
 * Drives UploadPathActivity against the drive reached through NetDiskTestBase. The move tests log
 * on and create folders with makeFolder. moveA then uploads a.txt, makes it the only selected item
 * and builds the picker with the "is_move" extra. open waits for the single listed folder and taps
 * into it. move presses the select button and expects the picker to finish with result code 2 and
 * a.txt gone from the root. The last test uses the "is_upload" extra and makes its folder through
 * the picker's own dialog.
 */
package com.lenovo.ledriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ledriver.R;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.NetDiskTestBase;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.DataUtils;
import com.lenovo.ledriver.view.EditTextAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The folder picker: the selected files go into the folder chosen; a folder made in it is listed. */
public class UploadPathActivityTest extends NetDiskTestBase {

    /**
     * Creates the folder through NetDiskManager and blocks on the Result callback; any response
     * code but 200 fails the test before the picker is built.
     */
    private void makeFolder(String path) throws Exception {
        Result<FileItem> made = new Result<FileItem>();
        NetDiskManager.createFolder(path, made);
        assertEquals(200, made.await().code);
    }

    /** a.txt at the root is selected and the picker opens in move mode. */
    private UploadPathActivity moveA() throws Exception {
        setNetwork(true, false);
        upload("/", localFile("a.txt", 2000));
        // The selection list is static state that the picker reads, so it is cleared first and
        // holds exactly the uploaded a.txt, with nothing left over from an earlier test.
        DataUtils.getFileItems().clear();
        DataUtils.getFileItems().add(find("/", "a.txt"));
        Intent intent = new Intent(app, UploadPathActivity.class).putExtra("select_path_tag", "is_move");
        // setup() takes the activity through create, start and resume, so its folder listing has
        // already been asked for when open starts waiting.
        return Robolectric.buildActivity(UploadPathActivity.class, intent).setup().get();
    }

    /** Waits until the folder is the one listed, taps it and waits until it is open. */
    private void open(final UploadPathActivity activity, final String path) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.lv_upload_path);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count of 1 means every level that open walks through must hold exactly one
                // folder; a second folder at that level would make this wait time out.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1
                        && path.equals(((FileItem) list.getAdapter().getItem(0)).getPath());
            }
        });
        // The tap changes activity.currentPath asynchronously, so a second wait is used rather
        // than an immediate check.
        shadowOf(list).performItemClick(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return path.equals(activity.currentPath);
            }
        });
    }

    private void move(final UploadPathActivity activity) throws Exception {
        activity.findViewById(R.id.btn_select_path).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // A copy instead of a move would leave a.txt at the root and fail the null check.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertNull(find("/", "a.txt"));
    }

    @Test
    public void moveIntoTappedFolder() throws Exception {
        logon();
        makeFolder("/dst");
        UploadPathActivity activity = moveA();
        open(activity, "/dst");
        move(activity);
        assertNotNull(find("/dst", "a.txt"));
    }

    @Test
    public void moveAfterGoingUpGoesIntoTheFolderShown() throws Exception {
        logon();
        makeFolder("/inbox");
        makeFolder("/inbox/sub");
        UploadPathActivity activity = moveA();
        open(activity, "/inbox");
        open(activity, "/inbox/sub");
        // The title's left button goes up one level, from /inbox/sub to /inbox. The move must then
        // use /inbox, the folder shown, and not the deepest folder opened.
        activity.findViewById(R.id.iv_title_left).performClick();
        move(activity);
        assertNotNull(find("/inbox", "a.txt"));
    }

    @Test
    public void folderMadeInAnEmptyDriveIsListed() throws Exception {
        logon();
        Intent intent = new Intent(app, UploadPathActivity.class).putExtra("select_path_tag", "is_upload");
        UploadPathActivity activity = Robolectric.buildActivity(UploadPathActivity.class, intent).setup().get();
        // The fresh drive has no folders, so "new" is made at the root. open's wait for a single
        // row at /new therefore also shows that the list was refreshed after the folder was
        // created.
        activity.findViewById(R.id.btn_create_new_path).performClick();
        EditTextAlertDialog dialog = (EditTextAlertDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("new");
        dialog.getSureBtn().performClick();
        open(activity, "/new");
    }
}
