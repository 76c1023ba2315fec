/*
 * Reads a video's duration in milliseconds from its metadata and formats a millisecond count as a
 * zero-padded HH:MM:SS string.
 */
package appzone.moviedownloader.cont.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

public class VideoControl {
    public static long getDuration(Context context, Uri uri) {
        long time = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // If the source is missing or unreadable, or parseLong fails because there is no
            // duration metadata, the exception is caught and the result stays 0.
            time = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Release has its own try so the retriever is freed even when the lookup failed.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getDurationInSecond(long time) {
        String second;
        String minute;
        String hours;
        // Example: 3725000 ms gives 3725 s, which is hour 1, min 2 and sec 5, so the result is
        // "01:02:05"; hours of 100 or more print all their digits.
        long tm = time / 1000;
        long hour = tm / 3600;
        long min = (tm - (3600 * hour)) / 60;
        long sec = tm - (3600 * hour) - (60 * min);
        if (hour < 10) {
            hours = "0" + Long.toString(hour);
        } else {
            hours = Long.toString(hour);
        }
        if (min < 10) {
            minute = "0" + Long.toString(min);
        } else {
            minute = Long.toString(min);
        }
        if (sec < 10) {
            second = "0" + Long.toString(sec);
        } else {
            second = Long.toString(sec);
        }

        return hours+":"+minute+":"+second;
    }

}
