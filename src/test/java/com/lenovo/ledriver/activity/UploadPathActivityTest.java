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

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The folder picker in move mode: the selected files go into the folder tapped. */
public class UploadPathActivityTest extends NetDiskTestBase {

    @Test
    public void moveIntoTappedFolder() throws Exception {
        logon();
        Result<FileItem> made = new Result<FileItem>();
        NetDiskManager.getFileInfo("/dst", made);
        assertEquals(200, made.await().code);
        upload("/", localFile("a.txt", 2000));
        DataUtils.getFileItems().clear();
        DataUtils.getFileItems().add(find("/", "a.txt"));

        Intent intent = new Intent(app, UploadPathActivity.class).putExtra("select_path_tag", "is_move");
        final UploadPathActivity activity = Robolectric.buildActivity(UploadPathActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_upload_path);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        shadowOf(list).performItemClick(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "/dst".equals(activity.currentPath);
            }
        });
        activity.findViewById(R.id.btn_select_path).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(2, shadowOf(activity).getResultCode());
        assertNull(find("/", "a.txt"));
        assertNotNull(find("/dst", "a.txt"));
    }
}
