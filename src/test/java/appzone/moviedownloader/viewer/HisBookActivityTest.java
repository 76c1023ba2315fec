/*
 * Drives the history and bookmarks screen the way MainActivity opens it. A menu click yields an
 * intent started for a result, HisBookActivity is built from that intent, and the result from a
 * tapped row is fed back to MainActivity.
 */
package appzone.moviedownloader.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import appzone.moviedownloader.AppCase;
import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.database.HisBookHelper;
import appzone.moviedownloader.moder.URLItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HisBookActivityTest extends AppCase {

    private MainActivity main;
    private ShadowActivity.IntentForResult request;

    private ListView openFromMenu(int item) {
        main = launch();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(item);
        // Kept so the result can be delivered back against the request that started the screen.
        request = shadowOf(main).getNextStartedActivityForResult();
        // Built from the captured intent, so the screen sees exactly the extras that MainActivity
        // set for history or bookmarks.
        HisBookActivity list = Robolectric.buildActivity(HisBookActivity.class, request.intent).setup().get();
        return find(list.getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void aTappedHistoryRowIsLoadedByMainActivity() throws Exception {
        // An empty page at a real local URL gives the WebView an address it can load.
        String page = serve("/visited", 200, "text/html", new byte[0]);
        HisBookHelper.getInstance(context).insert(new URLItem("Visited", page, 0));
        ListView list = openFromMenu(R.id.action_history);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Visited", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.findViewById(R.id.ll_finish).performClick();

        HisBookActivity activity = (HisBookActivity) list.getContext();
        assertTrue(activity.isFinishing());
        // Robolectric does not deliver results on its own, so receiveResult passes the finished
        // screen's result code and intent to MainActivity's onActivityResult.
        shadowOf(main).receiveResult(request.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Loading goes through the main looper, so the test waits until the WebView's last URL is
        // the tapped one.
        await(() -> page.equals(shadowWeb(main).getLastLoadedUrl()));
    }

    @Test
    public void theDeleteAreaRemovesABookmark() {
        HisBookHelper.getInstance(context).insert(new URLItem("Saved", "http://saved.test/", 1));
        ListView list = openFromMenu(R.id.action_bookmarks);
        assertEquals(1, list.getAdapter().getCount());
        // The row's delete area removes the entry from the adapter and the database at once and
        // shows the deleted toast.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_delete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(HisBookHelper.getInstance(context).getBookmarks().isEmpty());
        assertEquals(context.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }
}
