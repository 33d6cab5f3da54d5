/*
 * Exercises the action bar and dialogs of the cloud tab's all-content page on the MainActivity
 * that CloudTabTestBase starts. Files are seeded with put before openTab, with modification times
 * spaced a second apart, so the default time order fixes which row index each test selects. A long
 * click on a row enters select mode. A bar button then opens a CommonDialog whose first or second
 * title row picks the action, and names are typed through okWith. Results are checked both on the
 * page, with waitForNames, and in the files under put's folder.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.activity.DeviceMedia;
import com.lenovo.ledriver.activity.UploadPathActivity;
import com.lenovo.ledriver.netdisk.sdk.ConstantDef.TRANSFER_STATE;
import com.lenovo.ledriver.netdisk.sdk.NetDiskManager;
import com.lenovo.ledriver.netdisk.sdk.message.FileItem;
import com.lenovo.ledriver.utils.Constant;
import com.lenovo.ledriver.utils.ToastUtils;
import com.lenovo.ledriver.view.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * What the cloud tab does to files: create a folder, rename, delete, move, download, select; and
 * its first-run photo backup offer.
 */
public class CloudTabActionsTest extends CloudTabTestBase {

    /**
     * Fills the page's name field and presses the edit dialog's OK. A create or rename must
     * already have opened that dialog.
     */
    private void okWith(LeDriverContentFragment page, String name) {
        page.nameEdit.setText(name);
        page.editDialog.getSureBtn().performClick();
    }

    @Test
    public void createFolderRefusingEmptyAndBadNames() throws Exception {
        openTab();
        final LeDriverContentFragment all = page("type_allcontent");
        waitForNames(all);
        all.getView().findViewById(R.id.iv_create).performClick();
        okWith(all, "");
        // A rejected name leaves the dialog in place, which is why okWith can be called again for
        // "a:b" and "docs" without reopening it.
        assertEquals(ToastUtils.getString(R.string.name_error_null), ShadowToast.getTextOfLatestToast());
        okWith(all, "a:b");
        assertEquals(ToastUtils.getString(R.string.name_error_has_character), ShadowToast.getTextOfLatestToast());
        okWith(all, "docs");
        // After a valid name the page opens the new folder, so currentPath becomes "/docs" instead
        // of the root being relisted.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "/docs".equals(all.currentPath);
            }
        });
        // put with size -1 only runs mkdirs on a path that already exists and returns its File, so
        // this checks that the folder exists on disk.
        assertTrue(put("docs", -1, System.currentTimeMillis()).isDirectory());
    }

    /**
     * A long click, not a plain click, selects a row; the plain click is what opens a preview in
     * CloudTabSearchPreviewTest.
     */
    private void select(LeDriverContentFragment page, int position) throws Exception {
        row(page, position).performLongClick();
    }

    /**
     * Clicks a bar button on the main screen and returns the dialog it showed, taken as the latest
     * dialog.
     */
    private CommonDialog actionDialog(int barButton) {
        main.findViewById(barButton).performClick();
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void renameDeleteAndMove() throws Exception {
        // The files are 0, 1000, 2000 and 3000 ms old, which gives dst, a.txt, b.txt, c.txt in the
        // default time order. Index 1 is therefore a.txt and index 2 is b.txt.
        long now = System.currentTimeMillis();
        put("dst", -1, now);
        put("a.txt", 10, now - 1000);
        put("b.txt", 10, now - 2000);
        put("c.txt", 10, now - 3000);
        openTab();
        LeDriverContentFragment all = page("type_allcontent");
        waitForNames(all, "dst", "a.txt", "b.txt", "c.txt");

        select(all, 1);
        actionDialog(R.id.rb_more).getDialogTitleLayoutOne().performClick();
        // A file's own name counts as a duplicate; the row is selected again before the second
        // rename attempt.
        okWith(all, "a.txt");
        assertEquals(ToastUtils.getString(R.string.rename_duplicate), ShadowToast.getTextOfLatestToast());
        select(all, 1);
        actionDialog(R.id.rb_more).getDialogTitleLayoutOne().performClick();
        okWith(all, "a2.txt");
        // a2.txt is expected at a.txt's old index, so the rename must not change its place in the
        // time order.
        waitForNames(all, "dst", "a2.txt", "b.txt", "c.txt");

        select(all, 2);
        actionDialog(R.id.rb_delete).getDialogTitleLayoutOne().performClick();
        waitForNames(all, "dst", "a2.txt", "c.txt");
        // put on an existing folder only returns its File, so the parent is the user's drive
        // folder, where b.txt must no longer exist.
        assertFalse(put("dst", -1, now).getParentFile().toPath().resolve("b.txt").toFile().exists());

        // After the delete, index 2 is c.txt.
        select(all, 2);
        actionDialog(R.id.rb_more).getDialogTitleLayoutTwo().performClick();
        // The move action starts the picker for a result with the "is_move" tag. Robolectric only
        // records that start, so the test builds the picker itself from the same Intent.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("is_move", pick.getStringExtra("select_path_tag"));
        final UploadPathActivity picker = Robolectric.buildActivity(UploadPathActivity.class, pick).setup().get();
        final ListView folders = (ListView) picker.findViewById(R.id.lv_upload_path);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // dst is the only folder at the root, so one row is expected.
                return folders.getAdapter() != null && folders.getAdapter().getCount() == 1;
            }
        });
        shadowOf(folders).performItemClick(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The selected-path label mentions dst once the tap has opened that folder.
                return ((TextView) picker.findViewById(R.id.tv_has_selected_path)).getText().toString().contains("dst");
            }
        });
        picker.findViewById(R.id.btn_select_path).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        // Passes the picker's result code back to the main screen as if the picker had returned.
        // The page then relists the root without c.txt.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), null);
        waitForNames(all, "dst", "a2.txt");
        assertTrue(new File(put("dst", -1, now), "c.txt").exists());
    }

    /**
     * The queued toast uses a custom view, so its text is read from tv_custom_toast rather than
     * through getTextOfLatestToast.
     */
    private void waitForQueuedToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null && ToastUtils.getString(R.string.added_download_list).equals(
                        ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_custom_toast)).getText().toString());
            }
        });
    }

    /**
     * Builds a waitFor condition that holds once exactly count transfers are finished; any other
     * count, higher or lower, keeps it waiting.
     */
    private Callable<Boolean> finished(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED).size() == count;
            }
        };
    }

    /** An older, longer file of that name on the device is replaced by the cloud copy. */
    @Test
    public void queueDownloadFromList() throws Exception {
        setNetwork(true, false);
        File cloud = put("a.txt", 40000, System.currentTimeMillis());
        // The device copy lives under Constant.cloudRootPath with the same name. At 100000 bytes
        // it is longer than the 40000-byte cloud file.
        File local = new File(Constant.cloudRootPath, "a.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), new byte[100000]);
        openTab();
        LeDriverContentFragment all = page("type_allcontent");
        waitForNames(all, "a.txt");
        select(all, 0);
        main.findViewById(R.id.rb_download).performClick();
        waitForQueuedToast();
        waitFor(finished(1));
        // Equal arrays mean the device file was cut to 40000 bytes as well as overwritten; writing
        // over it without truncating would leave 100000 bytes.
        assertArrayEquals(Files.readAllBytes(cloud.toPath()), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void waitForWifiHoldsTheDownloadOnMobileData() throws Exception {
        setNetwork(false, true);
        put("a.txt", 1000, System.currentTimeMillis());
        openTab();
        LeDriverContentFragment all = page("type_allcontent");
        waitForNames(all, "a.txt");
        select(all, 0);
        main.findViewById(R.id.rb_download).performClick();
        ((View) get(all, "networkOkText")).performClick();
        waitForQueuedToast();
        // Once idle() holds, no transfer may have finished while on the network set at the start.
        waitFor(idle());
        assertEquals(0, NetDiskManager.getTransfers(TRANSFER_STATE.FINISHED).size());
        setNetwork(true, false);
        // Switching to setNetwork(true, false) is what lets the held download run, so exactly one
        // transfer must then finish.
        waitFor(finished(1));
    }

    @Test
    public void backupOfferAnsweredOkBacksUpCameraPictures() throws Exception {
        // a.jpg is put among the device's Camera pictures before the tab starts, so the backup
        // offer has one picture to work on.
        DeviceMedia.install();
        DeviceMedia.add(app, "Camera", "a.jpg");
        setNetwork(true, false);
        openTab();
        // Runs 2000 ms of main-looper time so that posted or delayed work has put the offer's view
        // in place before it is clicked.
        idleFor(2000);
        ((View) get(page("type_allcontent"), "autoBackupOkText")).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // countBackedUp(true) reaching 1 means the single camera picture was backed up.
                return NetDiskManager.countBackedUp(true) == 1;
            }
        });
        // The backup goes into a root folder named with a fixed prefix followed by Build.MODEL.
        assertNotNull(find("/来自：" + Build.MODEL, "a.jpg"));
    }

    @Test
    public void selectAllInvertAndCancel() throws Exception {
        long now = System.currentTimeMillis();
        put("a.txt", 10, now);
        put("b.txt", 10, now - 1000);
        put("c.txt", 10, now - 2000);
        openTab();
        LeDriverContentFragment all = page("type_allcontent");
        waitForNames(all, "a.txt", "b.txt", "c.txt");
        // A long click on one row turns on select mode, which shows ll_rg_btn.
        select(all, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_rg_btn).getVisibility());
        TextView selectAll = (TextView) main.findViewById(R.id.tv_select_all);
        // With one of three rows selected, the first tap selects all three and relabels the button
        // with the invert text. The second tap inverts the selection, leaving 0.
        selectAll.performClick();
        assertEquals(3, LeDriverContentFragment.selectedFiles.size());
        assertEquals(ToastUtils.getString(R.string.selected_inverse), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals(0, LeDriverContentFragment.selectedFiles.size());
        // a row's check box counts as well as a tap on the row
        row(all, 2).findViewById(R.id.cb_select).performClick();
        assertEquals(1, LeDriverContentFragment.selectedFiles.size());
        // Cancelling brings back rl_main_btn, hides ll_rg_btn and must clear every item's checked
        // and shown flags, which the loop checks over the whole fileList.
        main.findViewById(R.id.tv_cance).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_rg_btn).getVisibility());
        for (FileItem item : all.fileList) {
            assertFalse(item.isChecked() || item.isShow());
        }
    }
}
