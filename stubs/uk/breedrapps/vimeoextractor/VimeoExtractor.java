/*
 * Replacement for the Vimeo extractor library, which no registry serves (stubs/, see README).
 * It fetches the page at the given address off the main thread, reads the player's "progressive"
 * list of {"quality", "url"} objects and hands the streams on on the main thread.
 */
package uk.breedrapps.vimeoextractor;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoExtractor {
    private static final Pattern PROGRESSIVE = Pattern.compile("\"progressive\"\\s*:\\s*\\[");
    private static final VimeoExtractor INSTANCE = new VimeoExtractor();

    public static VimeoExtractor getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads and scrapes the page at url itself, failing with IOException when it has no
     * progressive list; the real library instead takes the video id from url and requests Vimeo's
     * player config.
     */
    public void fetchVideoWithURL(final String url, final String referrer, final OnVimeoExtractionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final VimeoVideo video = new VimeoVideo(streams(fetch(url, referrer)));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(video);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }.start();
    }

    private static String fetch(String url, String referrer) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (referrer != null) {
            connection.setRequestProperty("Referer", referrer);
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                page.write(buffer, 0, count);
            }
        }
        return page.toString("UTF-8");
    }

    private static Map<String, String> streams(String page) throws IOException, JSONException {
        Map<String, String> streams = new LinkedHashMap<>();
        Matcher matcher = PROGRESSIVE.matcher(page);
        if (matcher.find()) {
            JSONArray list = (JSONArray) new JSONTokener(page.substring(matcher.end() - 1)).nextValue();
            for (int i = 0; i < list.length(); i++) {
                JSONObject stream = list.getJSONObject(i);
                streams.put(stream.getString("quality"), stream.getString("url"));
            }
        }
        if (streams.isEmpty()) {
            throw new IOException("No progressive streams on the page");
        }
        return streams;
    }
}
