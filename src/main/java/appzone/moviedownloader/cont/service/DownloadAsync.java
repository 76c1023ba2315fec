/*
 * Downloads one video URL to a file in the app's download folder on a background thread and keeps
 * a notification under the given id up to date. The constructor fixes the file name, the target
 * file and the notification channel. onPreExecute posts a 0% bar, and doInBackground copies the
 * response in 8 KB chunks, publishing each whole-percent change. onProgressUpdate redraws the bar
 * with a cancel action, and onPostExecute scans or deletes the file and posts the final message.
 * The progress notifications, the cancel broadcast and the final message all share the one
 * notification id.
 */
package appzone.moviedownloader.cont.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Saves the video at url into the downloads folder as "title.mp4", with a progress notification
 * under id whose cancel action NotificationReceiver handles.
 */
public class DownloadAsync extends AsyncTask<Void, Integer, Boolean> {
    private static final String CHANNEL_ID = "downloads";
    private Context context;
    private int id;
    private String title;
    private String url;
    private File file;
    private NotificationManager notificationManager;

    public DownloadAsync(Context context, int id, String title, String url) {
        // Only the application context is kept, so a task that outlives the screen that started it
        // does not hold that screen.
        this.context = context.getApplicationContext();
        this.id = id;
        this.url = url;
        // Characters a file name cannot hold become '_'; an empty title falls back to the id.
        this.title = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (this.title.isEmpty()) {
            this.title = String.valueOf(id);
        }
        // Example: the title "My: clip?" becomes "My_ clip_" and the file My_ clip_.mp4, and
        // getFolder creates the folder when it is missing. An existing file of that name is
        // overwritten once the download starts writing.
        file = new File(FileUtils.getInstance(context).getFolder(), this.title + ".mp4");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; below that level the channel id given to the builder is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.downloads), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Every notification of this task shares the channel, the title and a text taken from the
     * given string resource; callers add the icon, the progress and the actions.
     */
    private NotificationCompat.Builder notification(int text) {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(context.getString(text));
    }

    private void showProgress(int progress) {
        Intent cancel = new Intent(context, NotificationReceiver.class);
        cancel.putExtra("id", id);
        cancel.putExtra("pathVideo", file.getPath());
        // The request code is the notification id, and FLAG_UPDATE_CURRENT refreshes the extras of
        // the existing PendingIntent, so each redraw reuses one cancel intent per download instead
        // of making a new one.
        PendingIntent pendingCancel = PendingIntent.getBroadcast(context, id, cancel, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager.notify(id, notification(R.string.downloading)
                .setOngoing(true)
                .setProgress(100, Math.max(progress, 0), progress < 0)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.cancel), pendingCancel)
                .build());
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground, so the ongoing notification appears
        // before the first byte arrives.
        showProgress(0);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // getContentLength gives -1 when the server sends no length, and widening it to long
            // keeps done * 100 from overflowing an int.
            long length = connection.getContentLength();
            long done = 0;
            int last = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int count;
                // isCancelled is checked before each read, so a cancel stops the copy after the
                // current chunk; a read that is blocked on a stalled server still has to return
                // first.
                while (!isCancelled() && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // Unknown lengths show an indeterminate bar (-1).
                    int progress = length > 0 ? (int) (done * 100 / length) : -1;
                    // Only a change of percentage is published, so a known length gives at most
                    // 101 updates and an unknown one gives a single -1.
                    if (progress != last) {
                        last = progress;
                        publishProgress(progress);
                    }
                }
            }
            // A run cut short by cancel returns false. AsyncTask then calls onCancelled rather
            // than onPostExecute, so onPostExecute below only sees runs that were not cancelled.
            return !isCancelled();
        } catch (IOException e) {
            // Any network or file error ends the run as a failure, and onPostExecute then deletes
            // the partial file.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // A progress posted just before a cancel must not bring back the cancelled notification.
        if (!isCancelled()) {
            showProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            // A complete file is handed to the media scanner so that media apps can list it.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        } else {
            file.delete();
        }
        // Posting under the same id replaces the ongoing progress notification, and without
        // setOngoing the final message can be swiped away.
        notificationManager.notify(id, notification(done ? R.string.download_complete : R.string.download_failed)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build());
    }
}
