/*
 * Tests the downloaded-videos screen on real files in the app's download folder: listing and
 * sorting, the play and share intents, reloading on resume, and the rename and delete entries of
 * each row's menu. Files are written with chosen modification times, so the newest-first order is
 * known in advance. Every wait goes through AppCase.await because the list is filled in the
 * background.
 */
package appzone.moviedownloader.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import appzone.moviedownloader.AppCase;
import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownloadActivityTest extends AppCase {

    private File file(String name, long lastModified) throws Exception {
        File file = new File(FileUtils.getInstance(context).getFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // One byte of content, which the share test reads back through the content URI.
            out.write(1);
        }
        // Sets the time the list sorts by, in milliseconds since the epoch.
        file.setLastModified(lastModified);
        return file;
    }

    private ListView open() throws Exception {
        DownloadActivity activity = Robolectric.setupActivity(DownloadActivity.class);
        ListView list = activity.findViewById(R.id.lv_downloaded_a);
        // The screen either fills the adapter or shows a toast for an empty folder, so either one
        // ends the wait.
        await(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);
        return list;
    }

    /** Taps an entry of the row's rename/delete menu. */
    private void menu(ListView list, int row, int entry) {
        // A row view is built afresh from the adapter, and its settings icon opens the rename and
        // delete menu as an AlertDialog.
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_studio_settings).performClick();
        ListView menu = find(ShadowAlertDialog.getLatestAlertDialog(), ListView.class);
        // In the tests below, entry 0 is rename and entry 1 is delete.
        menu.performItemClick(menu.getAdapter().getView(entry, null, menu), entry, entry);
    }

    private void rename(String newName) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog, EditText.class).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the rename's toast or list update has run before the caller checks it.
        idle();
    }

    @Test
    public void listsMp4FilesNewestFirstAndPlaysAndSharesThem() throws Exception {
        // On a phone the public Download folder sits in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        file("older.mp4", 1_000_000L);
        // The upper-case extension still counts as a video.
        File newer = file("Newer.MP4", 2_000_000L);
        // The newest file of all, but not an mp4, so it must not appear.
        file("notes.txt", 3_000_000L);
        ListView list = open();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Newer sorts first by its later time, and its name is shown without the extension.
        assertEquals("Newer", ((TextView) row.findViewById(R.id.tv_studio_name)).getText().toString());
        // A one-byte file has no playable duration and is shown as all zeros.
        assertEquals("00:00:00", ((TextView) row.findViewById(R.id.tv_studio_duration)).getText().toString());

        DownloadActivity activity = (DownloadActivity) list.getContext();
        // Clears the intents started while the screen was set up, so the next started activity is
        // the one from the tap.
        shadowOf(activity).clearNextStartedActivities();
        row.findViewById(R.id.iv_studio_thumb).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The view intent carries the plain file path as its data.
        assertEquals(newer.getPath(), play.getDataString());
        row.findViewById(R.id.iv_studio_share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI rather than a file path, and reading it through the
        // content resolver yields the single byte and then the end of the stream.
        assertEquals("content", stream.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertEquals(1, in.read());
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void aFolderEmptiedMeanwhileGivesTheToastAndAnEmptyList() throws Exception {
        File clip = file("clip.mp4", 1_000_000L);
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_downloaded_a);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        clip.delete();
        // Pausing and resuming reloads the folder, which the clip deleted meanwhile has left
        // empty.
        screen.pause().resume();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You do not have any video!", ShadowToast.getTextOfLatestToast());
        // The old entry is dropped from the list rather than kept.
        assertEquals(0, list.getCount());
    }

    @Test
    public void renameRefusesAnEmptyOrTakenNameAndDeleteRemovesTheFile() throws Exception {
        File clip = file("clip.mp4", 1_000_000L);
        // Older than clip, so clip stays row 0 throughout the test.
        File other = file("other.mp4", 500_000L);
        ListView list = open();
        menu(list, 0, 0);
        // A name made only of spaces counts as empty and is refused with the war_new_name toast.
        rename("  ");
        assertEquals(context.getString(R.string.war_new_name), ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        menu(list, 0, 0);
        rename("other");
        // other.mp4 already exists, so the rename is refused and the toast names both the old and
        // the new name.
        assertEquals(context.getString(R.string.cannot_rename) + " clip to other", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists() && other.exists());

        menu(list, 0, 0);
        rename("holiday");
        File renamed = new File(clip.getParentFile(), "holiday.mp4");
        // Renaming keeps the extension, so "holiday" becomes holiday.mp4.
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_studio_name);
        // The row shows the new name without a reload.
        assertEquals("holiday", name.getText().toString());

        menu(list, 0, 1);
        // Deleting row 0 removes the file and leaves only other.mp4 in the list.
        assertFalse(renamed.exists());
        assertEquals(1, list.getAdapter().getCount());
    }
}
