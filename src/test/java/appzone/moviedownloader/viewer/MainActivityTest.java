/*
 * Drives MainActivity under Robolectric through its browser flows: the home bookmark grid, the
 * address field and load menu item, history recording under the save-history setting, back
 * navigation, bookmarks, pausing a YouTube page, and the download button's video choices. Pages
 * come from serve on the AppCase base, and WebView state is read through its shadow. Checks on
 * work that finishes off the main thread poll with await instead of asserting at once, and pause
 * or resume steps use an ActivityController built with setup().
 */
package appzone.moviedownloader.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import appzone.moviedownloader.AppCase;
import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.database.HisBookHelper;
import appzone.moviedownloader.cont.util.URLUtils;
import appzone.moviedownloader.moder.URLItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

public class MainActivityTest extends AppCase {

    @Test
    public void startShowsTheBookmarkGridAndAsksForStorage() {
        // The third argument 1 makes the row a bookmark, and bookmarks become grid tiles;
        // SettingsActivityTest shows a 0 row being cleared as history while the 1 row survives in
        // getBookmarks.
        HisBookHelper.getInstance(context).insert(new URLItem("Example", "http://example.test/", 1));
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlHome).getVisibility());
        GridView grid = activity.findViewById(R.id.gvHome);
        // Builds the first tile straight from the adapter, so the check does not depend on the
        // grid having been laid out.
        View tile = grid.getAdapter().getView(0, null, grid);
        // The tile shows the name's first two characters, so "Example" gives "Ex", with the full
        // name underneath.
        assertEquals("Ex", ((TextView) tile.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Example", ((TextView) tile.findViewById(R.id.tvName)).getText().toString());
        // Launching alone must request the write-external-storage permission; only the first
        // permission of the last request is checked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void startWithoutNetworkSaysSo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reports no connection, and it is set before launch because the
        // toast is expected during start-up.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressFieldLoadsReachablePagesAndSearchesForTheRest() throws Exception {
        String page = serve("/page", 200, "text/html", "<p>page</p>".getBytes());
        MainActivity activity = launch();
        EditText input = activity.findViewById(R.id.et_input);
        input.setText(page.substring("http://".length()));
        // Pressing Done on the keyboard submits the field; the second half submits through the
        // load menu item instead.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> page.equals(shadowWeb(activity).getLastLoadedUrl()));
        // Once a typed page loads, the home panel is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rlHome).getVisibility());

        int closedPort;
        // Binding port 0 takes a free port from the system, and closing the socket at once leaves
        // that port with nothing listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "127.0.0.1:" + closedPort + "/page";
        input.setText(unreachable);
        shadowOf(activity).clickMenuItem(R.id.action_load);
        // An address that cannot be reached is turned into a search on the raw typed text, built
        // with the same URLUtils.getGoogleSearchUrl the app uses.
        await(() -> URLUtils.getGoogleSearchUrl(unreachable).equals(shadowWeb(activity).getLastLoadedUrl()));
    }

    @Test
    public void finishedPagesBecomeHistoryOnlyWhileTheSettingIsOnAndBackWalksThem() throws Exception {
        // Empty bodies are enough, because only the load events matter here.
        String first = serve("/first", 200, "text/html", new byte[0]);
        String second = serve("/second", 200, "text/html", new byte[0]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Makes the shadow WebView fire the client's page-start and page-finish callbacks on each
        // loadUrl, so typed loads reach the activity's history handling.
        shadowWeb(activity).performSuccessfulPageLoadClientCallbacks();
        EditText input = activity.findViewById(R.id.et_input);
        input.setText(first);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // History is written off the main thread, so the test polls the database until one row
        // appears.
        await(() -> HisBookHelper.getInstance(context).getHistory().size() == 1);
        assertEquals(first, input.getText().toString());

        // Turns history saving off by writing 0 to the same preferences file and key that
        // SettingsActivity saves to; commit, unlike apply, writes synchronously before the next
        // step.
        context.getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE).edit()
                .putInt("settings_save_history", 0).commit();
        // Pausing and resuming is what makes the activity pick up the changed setting.
        controller.pause().resume();
        input.setText(second);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits for the field to show the second URL, the sign that its load finished, before
        // checking that no second history row was written.
        await(() -> second.equals(input.getText().toString()));
        List<URLItem> history = HisBookHelper.getInstance(context).getHistory();
        assertEquals(1, history.size());
        assertEquals(first, history.get(0).getUrl());

        // Gives the shadow a two-entry back list, first and then second, for onBackPressed to
        // walk.
        shadowWeb(activity).pushEntryToHistory(first);
        shadowWeb(activity).pushEntryToHistory(second);
        activity.onBackPressed();
        assertEquals(first, web(activity).getUrl());
        // With no earlier entry left, the second back finishes the activity instead of calling
        // goBack again, so the goBack count stays at 1.
        activity.onBackPressed();
        assertEquals(1, shadowWeb(activity).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aYoutubePageIsSwappedOutWhilePaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String video = "https://m.youtube.com/watch?v=1";
        web(activity).loadUrl(video);
        // This test turns on no page-load callbacks, so onPageStarted is called by hand to tell
        // the activity that a YouTube watch page started.
        client(activity).onPageStarted(web(activity), video, null);
        controller.pause();
        assertEquals("https://m.youtube.com", shadowWeb(activity).getLastLoadedUrl());
        controller.resume();
        assertEquals(video, shadowWeb(activity).getLastLoadedUrl());
    }

    @Test
    public void bookmarkStoresThePageOnceAndItsTileOpensIt() throws Exception {
        String page = serve("/page", 200, "text/html", new byte[0]);
        MainActivity activity = launch();
        shadowWeb(activity).performSuccessfulPageLoadClientCallbacks();
        web(activity).loadUrl(page);
        // Lets the load settle so the page is current before it is bookmarked.
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertEquals(activity.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());
        // Bookmarking the same page a second time gives the failure toast and stores nothing,
        // leaving one row.
        shadowOf(activity).clickMenuItem(R.id.action_bookmark);
        assertEquals(activity.getString(R.string.add_bookmark_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(1, HisBookHelper.getInstance(context).getBookmarks().size());

        GridView grid = activity.findViewById(R.id.gvHome);
        // The grid already shows the new bookmark without a relaunch.
        assertEquals(1, grid.getAdapter().getCount());
        // Moving off the page first means the later load from the tile can be observed.
        web(activity).loadUrl("about:blank");
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        await(() -> page.equals(shadowWeb(activity).getLastLoadedUrl()));
    }

    @Test
    public void downloadButtonOffersTheVideosOver100KbThatThePageLoaded() throws Exception {
        // Three resources: a 300,000-byte video, a 150,000-byte video and a 300,000-byte text
        // file; the test expects only the first to be offered.
        String video = serve("/big.mp4", 200, "video/mp4", new byte[300_000]);
        String small = serve("/small.mp4", 200, "video/mp4", new byte[150_000]);
        String text = serve("/big.txt", 200, "text/plain", new byte[300_000]);
        MainActivity activity = launch();
        View fab = activity.findViewById(R.id.dow);
        fab.performClick();
        // Before any video has been seen, the button only shows the notice dialog.
        assertEquals(activity.getString(R.string.tv_notice), text(latestDialog(), android.R.id.message));

        // The big video is reported twice, and it must still be listed once.
        for (String resource : new String[]{video, video, small, text}) {
            client(activity).onLoadResource(web(activity), resource);
        }
        // Waits until the requests counter reaches 4, one per reported resource, and at least one
        // video is listed.
        await(() -> requests.get() == 4 && videoCount(activity) > 0);
        // The extra 300 ms gives late results time to arrive, so the count of 1 is not read before
        // a duplicate or another file could be added.
        Thread.sleep(300);
        assertEquals(1, videoCount(activity));
        fab.performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(activity.getString(R.string.ask_download), text(dialog, R.id.alertTitle));
        // The expected "0.2 MB" for 300,000 bytes fits division by 1,048,576 (about 0.29) cut to
        // one decimal.
        assertTrue(text(dialog, android.R.id.message).endsWith(" - 0.2 MB"));

        // Drops intents started earlier, so the next one read is the one this dialog starts.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video, play.getDataString());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void dailymotionPagesOfferOneVideoPerQuality() throws Exception {
        // The "auto" entry yields no choice, and each numbered quality yields one entry, labelled
        // with a "p" suffix, in the config's order: 380p, then 720p.
        assertPageOffers("/dailymotion.com/video/x1", "{\"qualities\":{\"auto\":[{\"url\":\"http://v.test/auto.m3u8\"}],"
                + "\"380\":[{\"url\":\"http://v.test/380.m3u8\"},{\"url\":\"http://v.test/380.mp4\"}],"
                + "\"720\":[{\"url\":\"http://v.test/720.m3u8\"},{\"url\":\"http://v.test/720.mp4\"}]}}",
                "380p", "720p");
    }

    @Test
    public void vimeoPagesOfferTheirStreamsBestFirst() throws Exception {
        // The page lists 360p before 720p, but the picker must show 720p first, so the order is
        // set by the activity and not by the extractor's page-order map.
        assertPageOffers("/vimeo.com/76979871", "{\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"url\":\"http://v.test/360.mp4\"},"
                + "{\"quality\":\"720p\",\"url\":\"http://v.test/720.mp4\"}]}}}",
                "720p", "360p");
    }

    /** Visits a page at path whose player carries config; the download button offers sizes. */
    private void assertPageOffers(String path, String config, String... sizes) throws Exception {
        // The site's host name sits in the path, so the served address contains "dailymotion.com"
        // or "vimeo.com" while still pointing at the local server.
        String page = serve(path, 200, "text/html", ("<script>var config = " + config + ";</script>").getBytes());
        MainActivity activity = launch();
        // Here a visited-history update is the event that starts the video lookup, not a page
        // load.
        client(activity).doUpdateVisitedHistory(web(activity), page, false);
        await(() -> videoCount(activity) == sizes.length);
        activity.findViewById(R.id.dow).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(activity.getString(R.string.pick_video), text(dialog, R.id.alertTitle));
        ListView list = find(dialog, ListView.class);
        assertEquals(sizes.length, list.getAdapter().getCount());
        for (int i = 0; i < sizes.length; i++) {
            assertTrue(list.getAdapter().getItem(i).toString().endsWith(" - " + sizes[i]));
        }
        // A page that starts while the picker is open leaves its choices as they were shown.
        client(activity).onPageStarted(web(activity), "about:blank", null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(text(latestDialog(), android.R.id.message).endsWith(" - " + sizes[0]));
    }
}
