/*
 * Drives SettingsActivity's rows and dialogs and checks what lands in the
 * video_downloader_settings preferences and the history database. It then launches MainActivity to
 * see that the saved start-up choice takes effect. The two helpers open a row's dialog, fill it
 * and press the positive button. Values are read back only after the controller pauses, where the
 * activity stores them.
 */
package appzone.moviedownloader.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import appzone.moviedownloader.AppCase;
import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.database.HisBookHelper;
import appzone.moviedownloader.moder.URLItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsActivityTest extends AppCase {

    /**
     * The same file and keys that MainActivityTest writes directly, so both tests rely on one
     * stored format.
     */
    private SharedPreferences settings() {
        return context.getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
    }

    private void setHomePage(SettingsActivity activity, String text) {
        // Clicking the row opens an edit dialog, and its text is committed by the positive button.
        activity.findViewById(R.id.ll_home_page_url_a).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        find(dialog, EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void setStartUpPage(SettingsActivity activity, int choice) {
        activity.findViewById(R.id.ll_start_up_page_a).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        // choice is a RadioGroup child index, and clicking the child checks it before OK; the
        // tests use 1 to open the home page and 2 to reopen the last visited page.
        find(dialog, RadioGroup.class).getChildAt(choice).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void choicesAreSavedOnPauseAndTheHomePageOpensAtStartUp() throws Exception {
        String home = serve("/home", 200, "text/html", new byte[0]);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        setHomePage(activity, home.substring("http://".length()));
        assertEquals(home, ((TextView) activity.findViewById(R.id.tv_home_page_url_a)).getText().toString());
        setStartUpPage(activity, 1);
        // Clicking the whole row toggles the switch; history saving starts on, so one click turns
        // it off.
        activity.findViewById(R.id.ll_save_history_a).performClick();
        assertFalse(((Switch) activity.findViewById(R.id.sw_save_history_a)).isChecked());
        controller.pause();
        assertEquals(home, settings().getString("settings_home_page_url", null));
        assertEquals(1, settings().getInt("settings_start_up_page", -1));
        // The switch in its off state is stored as the int 0.
        assertEquals(0, settings().getInt("settings_save_history", -1));

        // With start-up choice 1, a new MainActivity loads the saved home page.
        MainActivity main = launch();
        await(() -> home.equals(shadowWeb(main).getLastLoadedUrl()));
        // Resuming reloads the row from preferences, and it still shows the same URL.
        controller.resume();
        assertEquals(home, ((TextView) activity.findViewById(R.id.tv_home_page_url_a)).getText().toString());
    }

    @Test
    public void anEmptyHomePageIsBlankAndTheLastVisitedPageReopens() throws Exception {
        String last = serve("/last", 200, "text/html", new byte[0]);
        // A page is loaded and the activity is paused, so that it can be recorded as the last page
        // visited for choice 2.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        shadowWeb(before.get()).performSuccessfulPageLoadClientCallbacks();
        web(before.get()).loadUrl(last);
        idle();
        before.pause();

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // Whitespace-only input counts as empty: the row shows the enter_home_page prompt, and
        // "about:blank" is stored.
        setHomePage(activity, "  ");
        assertEquals(activity.getString(R.string.enter_home_page),
                ((TextView) activity.findViewById(R.id.tv_home_page_url_a)).getText().toString());
        setStartUpPage(activity, 2);
        controller.pause();
        assertEquals("about:blank", settings().getString("settings_home_page_url", null));

        // Start-up choice 2 reopens the earlier page instead of the blank home page.
        MainActivity main = launch();
        await(() -> last.equals(shadowWeb(main).getLastLoadedUrl()));
    }

    @Test
    public void clearHistoryKeepsBookmarksAndTheDownloadsRowOpensDownloads() {
        HisBookHelper db = HisBookHelper.getInstance(context);
        // The third argument 0 makes a history row, and 1 makes a bookmark.
        db.insert(new URLItem("Seen", "http://seen.test/", 0));
        db.insert(new URLItem("Kept", "http://kept.test/", 1));
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.ll_clear_history).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db.getHistory().isEmpty());
        // Clearing removes only history rows, so the bookmark remains.
        assertEquals(1, db.getBookmarks().size());

        activity.findViewById(R.id.ll_downloads).performClick();
        // The downloads row starts DownloadActivity.
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
