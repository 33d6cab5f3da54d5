/*
 * Checks the Find tab of the main screen after Start.servers runs. The eye tab is clicked to show
 * the tab. Its grid must hold two cells: the first reads as photo backup, with backup shown as on.
 * Clicking the second cell gives a stay-tuned toast, and clicking the first starts the
 * photo-backup screen.
 */
package com.lenovo.ledriver.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.Start;
import com.lenovo.ledriver.activity.MainActivity;
import com.lenovo.ledriver.activity.PhotoBackupNomalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main screen's Find tab: its grid shows whether photo backup is on and leads into it. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    @Test
    public void findTabShowsBackupStateAndEntersPhotoBackup() throws Exception {
        Start.servers();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.eye_layout).performClick();
        GridView grid = (GridView) main.findViewById(R.id.grid_find_fragment);
        assertEquals(2, grid.getAdapter().getCount());
        // getView is called for position 0 with no recycled view, so the adapter inflates a new
        // cell whose text fields can be read without laying the grid out.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(main.getString(R.string.photo_backup),
                ((TextView) cell.findViewById(R.id.tv_backup_name)).getText().toString());
        assertEquals(main.getString(R.string.backup_is_open),
                ((TextView) cell.findViewById(R.id.tv_isopen)).getText().toString());

        // Clicks pass a null view and reuse the position as the row id; the second cell's answer
        // is read from the latest toast, not from a started activity.
        grid.performItemClick(null, 1, 1);
        assertEquals(main.getString(R.string.stay_tuned), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        // getNextStartedActivity consumes the oldest recorded start, here the one the first cell
        // caused.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoBackupNomalActivity.class.getName(), intent.getComponent().getClassName());
    }
}
