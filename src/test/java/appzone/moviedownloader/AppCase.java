/*
 * A base class for the Robolectric tests. Before each test it clears the database helper singleton
 * and the static download list and starts an HTTP server on a free local port, and after each test
 * it stops the server. Subclasses register responses with serve or createContext, drive
 * MainActivity through its WebView client, and call await so that background tasks can post their
 * results to the main looper. The helpers reach private state by reflection and search view trees
 * and dialogs for widgets.
 */
package appzone.moviedownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import appzone.moviedownloader.cont.database.HisBookHelper;
import appzone.moviedownloader.viewer.MainActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh database for each test, a local HTTP server on 127.0.0.1 standing
 * in for web sites, and ways to wait for the app's background work and to reach its dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Context context;
    /**
     * Counts the responses written by serve handlers, incremented only after each exchange is
     * closed.
     */
    protected final AtomicInteger requests = new AtomicInteger();
    protected HttpServer server;

    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton; each test gets its own database.
        Field instance = HisBookHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a new helper.
        instance.set(null, null);
        // listAsync is static, so without clearing it the entries from an earlier test in the same
        // JVM would remain.
        MainActivity.listAsync.clear();
        // Port 0 lets the system pick a free port, and url reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets a handler that blocks, as the slow download in DownloadAsyncTest
        // does, leave other requests still served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Serves body under path (and every path below it) and returns its URL. */
    protected String serve(String path, int status, String type, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            // The declared length is the body length. An empty body sends a length of 0, which
            // HttpServer treats as a chunked response that close ends.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests.incrementAndGet();
        });
        return url(path);
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test once ten seconds have passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Main-looper work posted by background threads, such as onPostExecute, runs only when
            // the looper is idled, so sleeping alone would never satisfy conditions that depend on
            // it.
            idle();
        }
    }

    protected static void idle() {
        // Runs every task currently queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity launch() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    protected static WebView web(MainActivity activity) {
        return activity.findViewById(R.id.wv_home);
    }

    protected static ShadowWebView shadowWeb(MainActivity activity) {
        return shadowOf(web(activity));
    }

    protected static WebViewClient client(MainActivity activity) {
        return shadowWeb(activity).getWebViewClient();
    }

    /** How many videos MainActivity has found on the current page. */
    protected static int videoCount(MainActivity activity) {
        try {
            // Reads MainActivity's private listVideos field; a missing field fails the test as an
            // AssertionError.
            Field videos = MainActivity.class.getDeclaredField("listVideos");
            videos.setAccessible(true);
            return ((List<?>) videos.get(activity)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of the given type below root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Example: for a decor view that holds a ListView inside nested layouts, the first
        // ListView met in child order is returned, and null is returned when none exists.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends View> T find(Dialog dialog, Class<T> type) {
        // Searches the whole dialog window, including its title and button areas.
        return find(dialog.getWindow().getDecorView(), type);
    }

    /** The text of a dialog's view, such as android.R.id.message or R.id.alertTitle. */
    protected static String text(Dialog dialog, int id) {
        // The id must name a TextView in the dialog; any other id fails with a cast or null error.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
