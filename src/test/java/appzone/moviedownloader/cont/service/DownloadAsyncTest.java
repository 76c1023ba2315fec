/*
 * End-to-end tests of a download started from MainActivity's video dialog, served by AppCase's
 * local server and observed through the shadow notification manager. One test lets the transfer
 * finish and checks the saved bytes, the file name and the final notification. The other stalls
 * the server mid-body and fires the notification's cancel action. It then checks that the task,
 * its file, its list entry and its notification are all gone once the transfer ends.
 */
package appzone.moviedownloader.cont.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import appzone.moviedownloader.AppCase;
import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.util.FileUtils;
import appzone.moviedownloader.viewer.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadAsyncTest extends AppCase {

    /** Detects the video at url on a page titled title and taps Download in its dialog. */
    private MainActivity downloadFromDialog(String url, String title) throws Exception {
        MainActivity activity = launch();
        web(activity).loadUrl(title);
        // Calling the WebView client directly stands in for a page that starts loading and then
        // requests url.
        client(activity).onPageStarted(web(activity), "http://site.test/", null);
        client(activity).onLoadResource(web(activity), url);
        // Video detection finishes asynchronously, so the dialog is opened only once exactly one
        // video is listed.
        await(() -> videoCount(activity) == 1);
        activity.findViewById(R.id.dow).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the task's onPreExecute, which posts the first progress notification.
        idle();
        return activity;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private String notificationText() {
        Notification notification = notifications().getNotification(MainActivity.ID_NOTIFICATION);
        // Gives null while no notification is posted under the id.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void downloadSavesTheServedVideoAndSaysWhenItIsDone() throws Exception {
        byte[] video = new byte[300_000];
        // A fixed seed makes the 300,000 bytes the same on every run.
        new Random(1).nextBytes(video);
        String url = serve("/clip.mp4", 200, "video/mp4", video);
        // The title's ':' and '?' each become '_', so the expected file and notification title are
        // "My_ clip_", with the inner space kept.
        MainActivity activity = downloadFromDialog(url, "My: clip?");
        await(() -> context.getString(R.string.download_complete).equals(notificationText()));
        File file = new File(FileUtils.getInstance(context).getFolder(), "My_ clip_.mp4");
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        assertEquals("My_ clip_", notifications().getNotification(MainActivity.ID_NOTIFICATION)
                .extras.getString(Notification.EXTRA_TITLE));
        // The finished download stays in MainActivity's list.
        assertEquals(1, MainActivity.listAsync.size());
    }

    @Test
    public void cancelActionStopsTheDownloadAndDeletesItsFile() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        server.createContext("/slow.mp4", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            // Declares 400,000 bytes but sends only the first 1,000 until the latch opens, so the
            // download stays in progress with a partial file on disk.
            exchange.sendResponseHeaders(200, 400_000);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(new byte[1000]);
                body.flush();
                release.await(10, TimeUnit.SECONDS);
                body.write(new byte[399_000]);
            } catch (InterruptedException | IOException ignored) {
                // The client stopped reading.
            }
        });
        downloadFromDialog(url("/slow.mp4"), "slow");
        File file = new File(FileUtils.getInstance(context).getFolder(), "slow.mp4");
        // Waits until the first chunk has been written, so the task is past onPreExecute and is
        // reading.
        await(() -> file.length() > 0);
        AsyncTask<?, ?, ?> task = MainActivity.listAsync.get(0).getAsync();
        Notification running = notifications().getNotification(MainActivity.ID_NOTIFICATION);
        // The only action is the cancel button added in showProgress.
        assertEquals(context.getString(R.string.cancel), running.actions[0].title.toString());

        // Broadcasts the cancel intent, and the idle below lets the receiver run on the main
        // looper.
        running.actions[0].actionIntent.send();
        idle();
        assertTrue(task.isCancelled());
        assertFalse(file.exists());
        assertTrue(MainActivity.listAsync.isEmpty());
        // Lets the server finish, so the blocked read returns and the cancelled loop can end.
        release.countDown();
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // Checked after the task has finished, so the end of the background run brought back
        // neither the file nor a notification.
        assertFalse(file.exists());
        assertNull(notifications().getNotification(MainActivity.ID_NOTIFICATION));
    }
}
