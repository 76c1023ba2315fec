/*
 * Runs an in-app browser that watches the pages it loads for playable video and offers it for
 * download or playback. Address-bar input, bookmark taps and history picks all go through
 * reloadURL, whose IsOnline task checks reachability off the UI thread and then loads either the
 * URL or a search for it. As the WebView loads, its callbacks keep strTitle and strURL current,
 * log history, and fill listVideos: loaded resources are probed by checkVideo, while Dailymotion
 * and Vimeo pages go to site-specific extractors. The floating button snapshots listVideos and
 * opens a dialog to download the video through DownloadAsync or open it in another app. Stored
 * preferences choose the start-up page, whether history is saved and which last page can be
 * restored.
 */
package appzone.moviedownloader.viewer;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.adapter.GridViewHomeAdapter;
import appzone.moviedownloader.cont.database.HisBookHelper;
import appzone.moviedownloader.cont.service.DownloadAsync;
import appzone.moviedownloader.cont.service.DownloadDailyMotion;
import appzone.moviedownloader.cont.util.MyArrayList;
import appzone.moviedownloader.cont.util.URLUtils;
import appzone.moviedownloader.moder.TaskItem;
import appzone.moviedownloader.moder.URLItem;
import appzone.moviedownloader.moder.URLVideo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.breedrapps.vimeoextractor.OnVimeoExtractionListener;
import uk.breedrapps.vimeoextractor.VimeoExtractor;
import uk.breedrapps.vimeoextractor.VimeoVideo;

public class MainActivity extends AppCompatActivity {
    /**
     * Storage write permission checked at start-up; if the user denies it,
     * onRequestPermissionsResult finishes the activity.
     */
    public static final String REQUEST_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Static counter for download notification ids. downloadVideo increments it before use, so the
     * first download gets 201, and ids keep rising across activity instances in the same process.
     */
    public static int ID_NOTIFICATION = 200;
    /**
     * True while the bookmark grid is shown instead of a page; onBackPressed reads it to decide
     * between leaving and WebView history.
     */
    public static boolean isHome = true;
    /**
     * Every download started by downloadVideo is added here, paired with its notification id.
     */
    public static ArrayList<TaskItem> listAsync = new ArrayList<>();
    static final Integer WRITE_EXST = 3;
    public static final int REQUEST_PERMISSION_CODE = 1001;
    /**
     * Request codes for HisBookActivity; onActivityResult uses them to pick which result extra
     * holds the chosen URL.
     */
    private final int REQUEST_BOOKMARKS = 1, REQUEST_HISTORY = 2;
    FloatingActionButton fab;
    String TAG = "myLog";
    private WebView wvHome;
    private EditText etInput;
    private GridView gvHome;
    private ArrayList<URLItem> listBookmarks;
    private BaseAdapter adapterBookmarks;
    /**
     * strTitle and strURL track the current page and are rewritten by every page callback;
     * appWebViewTempUrl holds a page swapped out in onPause; dailymotionURLLast is the last URL
     * handed to the Dailymotion extractor.
     */
    private String strTitle, strURL, appWebViewTempUrl = "", dailymotionURLLast = "";
    /**
     * Last URL handed to checkVimeo, so repeated history updates for the same page do not start
     * another extraction.
     */
    private String vimeoURLLast;
    // Probe threads add while the UI thread clears and reads, so the list copies on write.
    private CopyOnWriteArrayList<URLVideo> listVideos;
    private HisBookHelper dbHelper;
    /**
     * Refreshed from preferences on every resume by loadSettings; finishedPage logs history only
     * while it is true.
     */
    private boolean isHistory = true;
    private FrameLayout mFrameLayout;
    private ProgressBar mProgressBar;
    private LinearLayout llDownload;
    private RelativeLayout rlHome;

    /**
     * Non-null starting values let the contains and equals calls in the WebView callbacks, onPause
     * and addToBookmarks run before any page has loaded.
     */
    public MainActivity() {
        listVideos = new CopyOnWriteArrayList<>();
        strTitle = "";
        strURL = "";
        vimeoURLLast = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ivity_main);
        // Runs first so the permission prompt appears at once; its return value is ignored because
        // a denial is handled in onRequestPermissionsResult.
        isNeedGrantPermission();
        //ActionBar
        initActionBar();
        // Looked up before initView, which attaches the download click listener to this button;
        // the shake plays once for 200 ms.
        fab = findViewById(R.id.dow);
        Animation anim = AnimationUtils.loadAnimation(fab.getContext(), R.anim.shake);
        anim.setDuration(200);
        fab.startAnimation(anim);

        //Database
        dbHelper = HisBookHelper.getInstance(this);

        //Init UI
        initView();
        // Needs initView first, since it uses rlHome and wvHome and initHome fills gvHome.
        showHome();

        //First Open
        if (isInternetConnection()) {
            // Only with a network present; otherwise the toast shows and the bookmark grid stays
            // as the start screen.
            firstOpen();
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any active network counts; its connected state is not checked here, unlike in IsOnline.
     */
    private boolean isInternetConnection() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        return ni != null;
    }

    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        etInput = findViewById(R.id.et_input);
        // The address bar starts unfocusable so the keyboard stays hidden until the user touches
        // it; hideSoftKeyboard makes it unfocusable again after each submit.
        etInput.setFocusableInTouchMode(false);
        etInput.setFocusable(false);

        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is enabled on touch and false is returned, so the touch still reaches the
                // field and it takes focus normally.
                etInput.setFocusableInTouchMode(true);
                etInput.setFocusable(true);
                return false;
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on either a hardware Enter key event or the IME Done action; returning
                // false leaves the editor's default handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    hideSoftKeyboard(MainActivity.this, etInput);
                    strURL = etInput.getText().toString();
                    reloadURL(strURL);
                }
                return false;
            }
        });
    }

    /**
     * Start-up page setting: 0 keeps the home grid, 1 loads the saved home page, 2 reloads the URL
     * that saveLastPage stored on the last pause.
     */
    private void firstOpen() {
        SharedPreferences sp = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        String strHomePageUrl = sp.getString("settings_home_page_url", "about:blank");
        int startUpPage = sp.getInt("settings_start_up_page", 0);
        if (startUpPage == 1) {
            reloadURL(strHomePageUrl);
        }
        if (startUpPage == 2) {
            SharedPreferences spMain = getSharedPreferences("video_downloader_main", MODE_PRIVATE);
            String urlLastPage = spMain.getString("settings_last_page_url", "");
            reloadURL(urlLastPage);
        }
    }

    /**
     * Returns to the bookmark grid: stops any load, clears the address bar and re-reads bookmarks
     * from the database each time.
     */
    private void showHome() {
        isHome = true;
        rlHome.setVisibility(View.VISIBLE);
        wvHome.stopLoading();
        etInput.setText("");
        initHome();
    }

    private void hideHome() {
        isHome = false;
        rlHome.setVisibility(View.GONE);
    }

    private void initView() {
        rlHome = findViewById(R.id.rlHome);
        gvHome = findViewById(R.id.gvHome);
        // A copy is passed so the dialogs index a fixed list even if page callbacks clear
        // listVideos or probe threads add to it while a dialog is open.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDownloadView(new ArrayList<>(listVideos));
            }
        });
        wvHome = findViewById(R.id.wv_home);
        mFrameLayout = findViewById(R.id.frameLayout);
        mProgressBar = findViewById(R.id.progressBar);

        WebSettings ws = wvHome.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);

        // The HTML5 storage and cache setters are called by name through reflection; all six share
        // one try, so if one is missing or fails, the rest are skipped and only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                Log.d(TAG, "Enabling HTML5-Features");
                Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE});
                m1.invoke(ws, Boolean.TRUE);

                Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE});
                m2.invoke(ws, Boolean.TRUE);

                Method m3 = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
                m3.invoke(ws, "/data/data/" + getPackageName() + "/databases/");

                Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE});
                // Cache limit of 1024 * 1024 * 8 = 8,388,608 bytes.
                m4.invoke(ws, 1024 * 1024 * 8);

                Method m5 = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
                m5.invoke(ws, "/data/data/" + getPackageName() + "/cache/");

                Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE});
                m6.invoke(ws, Boolean.TRUE);

                Log.d(TAG, "Enabled HTML5-Features");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Reflection fail", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Reflection fail", e);
            }
        }

        wvHome.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is shown on every progress step; at 100 the frame holding it is hidden
                // until shouldOverrideUrlLoading shows it for the next navigation.
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mFrameLayout.setVisibility(View.GONE);
                }
            }
        });

        wvHome.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Shows the progress frame again; returning the default result leaves the WebView
                // to load the link itself.
                mFrameLayout.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // startedPage empties listVideos, so videos found on the previous page are not
                // offered for this one.
                startedPage(url, view.getTitle());
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                loadingPage(url, view.getTitle());
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                loadingPage(url, view.getTitle());
                // Dailymotion and Vimeo pages are extracted here rather than by resource probing;
                // comparing with the last URL stops repeated history updates for one page from
                // clearing and refetching the list.
                if (url.contains("dailymotion.com")) {
                    if (!dailymotionURLLast.equals(url)) {
                        dailymotionURLLast = url;
                        checkDailymotion(url);
                    }
                }
                if (url.contains("vimeo.com")) {
                    if (!vimeoURLLast.equals(url)) {
                        vimeoURLLast = url;
                        checkVimeo(url);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Records history once the page is done, when history is enabled.
                finishedPage(url, view.getTitle());
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.d(TAG, url);
                // Tested against strURL, the current page, not the resource URL: while any of
                // these four sites is open no resource is probed, so for example a video file
                // loaded by a Vimeo page comes only from checkVimeo.
                if ((!strURL.contains("youtube.com")) && (!strURL.contains("soundcloud.com")) && (!strURL.contains("dailymotion.com")) && (!strURL.contains("vimeo.com"))) {
                    checkVideo(url);
                }
            }
        });
    }

    private void initHome() {
        // The grid adapter shares listBookmarks, so updateHomeAfterAddBookmarks can append to it
        // without a new query.
        listBookmarks = dbHelper.getBookmarks();
        adapterBookmarks = new GridViewHomeAdapter(this, listBookmarks);
        gvHome.setAdapter(adapterBookmarks);

        gvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                strURL = listBookmarks.get(position).getUrl();
                reloadURL(strURL);
            }
        });
    }

    private void startedPage(String url, String title) {
        // Clearing at page start, before any resources load, keeps only this page's videos in the
        // list.
        listVideos.clear();
        strTitle = title;
        strURL = url;
        etInput.setText(url);
    }

    private void loadingPage(String url, String title) {
        strTitle = title;
        strURL = url;
        etInput.setText(url);
    }

    /**
     * Flag 0 marks a history row; addToBookmarks inserts the same URLItem with 1.
     */
    private void finishedPage(String url, String title) {
        strTitle = title;
        strURL = url;
        etInput.setText(url);
        if (isHistory) {
            dbHelper.insert(new URLItem(strTitle, strURL, 0));
        }
    }

    /**
     * The parameter shadows the field of the same name and the field is not set here; callers
     * assign strURL themselves before calling.
     */
    private void reloadURL(final String strURL) {
        hideHome();
        new IsOnline().execute(strURL);
    }

    // Probes a loaded resource and records it when it is a video larger than 0.1 MB
    private void checkVideo(final String url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                URLConnection connection = null;
                try {
                    // Each resource gets its own thread because the header request blocks; many
                    // resources per page mean many concurrent probes.
                    connection = new URL(url).openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    // Reading a header opens the connection; only types containing "video", such
                    // as video/mp4, are kept.
                    String contentType = connection.getHeaderField("Content-Type");
                    if (contentType != null && contentType.contains("video")) {
                        Log.d("myLogVideo", url);
                        int videoLength = connection.getContentLength();
                        // Megabytes truncated to one decimal: 5,500,000 bytes gives 5.245 MB,
                        // times 10 is 52.45, cast to 52, divided by 10 is 5.2. An unknown length
                        // of -1 gives 0.0.
                        double size = (int) (videoLength / (1024.0 * 1024.0) * 10.0) / 10.0;
                        // Since the size is truncated, anything under 0.2 MB (209,716 bytes) fails
                        // this test, including unknown lengths.
                        if (size > 0.1) {
                            URLVideo item = new URLVideo(url, size + " MB");
                            // Duplicates are skipped so a resource loaded several times is offered
                            // only once. Each probe runs on its own thread, so the check and
                            // the add are done together.
                            synchronized (listVideos) {
                                if (!MyArrayList.CheckExist(listVideos, item)) {
                                    listVideos.add(item);
                                }
                            }
                        }
                    }
                    // Only HTTP connections can be disconnected; other URLConnection types are
                    // left to close on their own.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    private void checkDailymotion(String url) {
        // Clears earlier finds because this page's streams come from the extractor below, not from
        // resource probing.
        listVideos.clear();
        url = url.replaceAll(" ", "");
        // Spaces are stripped and the first URL-shaped match is fetched; with no match the user is
        // only shown a toast.
        String result = DownloadDailyMotion.getRegexBack(url, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)");
        if (result.isEmpty()) {
            Toast.makeText(this, "Please Check Url. if correct!", Toast.LENGTH_LONG).show();
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
            client.get(result, new TextHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    String sJs = null;

                    if (responseBody != null) {
                        // Captures the text after "qualities": up to the first "}]}", which the
                        // regex consumes, so that closing sequence is added back to rebuild a JSON
                        // object; with no match sJs stays empty and every parse below throws.
                        sJs = DownloadDailyMotion.getRegexBack(responseBody, "\"qualities\":((.+?))\\}\\]\\}");
                        if (!sJs.isEmpty())
                            sJs += "}]}";
                        String urlVideo = null;

                        try {
                            // Each quality key is parsed in its own try, so a missing key or
                            // malformed entry throws JSONException and skips only that quality.
                            JSONObject jObject = new JSONObject(sJs);
                            if (jObject.getJSONArray("360") != null) {
                                // The URL is read from the second element of the quality's array;
                                // an array with one element throws and that quality is skipped.
                                urlVideo = jObject.getJSONArray("360").getJSONObject(1).getString("url");
                                if (urlVideo != null) {
                                    URLVideo item = new URLVideo(urlVideo, "360p");
                                    if (!MyArrayList.CheckExist(listVideos, item)) {
                                        listVideos.add(item);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                        try {
                            JSONObject jObject = new JSONObject(sJs);
                            if (jObject.getJSONArray("380") != null) {
                                urlVideo = jObject.getJSONArray("380").getJSONObject(1).getString("url");
                                if (urlVideo != null) {
                                    URLVideo item = new URLVideo(urlVideo, "380p");
                                    if (!MyArrayList.CheckExist(listVideos, item)) {
                                        listVideos.add(item);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                        try {
                            JSONObject jObject = new JSONObject(sJs);
                            if (jObject.getJSONArray("480") != null) {
                                urlVideo = jObject.getJSONArray("480").getJSONObject(1).getString("url");
                                if (urlVideo != null) {
                                    URLVideo item = new URLVideo(urlVideo, "480p");
                                    if (!MyArrayList.CheckExist(listVideos, item)) {
                                        listVideos.add(item);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {
                        }
                        try {
                            JSONObject jObject = new JSONObject(sJs);
                            if (jObject.getJSONArray("720") != null) {
                                urlVideo = jObject.getJSONArray("720").getJSONObject(1).getString("url");
                                if (urlVideo != null) {
                                    URLVideo item = new URLVideo(urlVideo, "720p");
                                    if (!MyArrayList.CheckExist(listVideos, item)) {
                                        listVideos.add(item);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {

                        }try {
                            JSONObject jObject = new JSONObject(sJs);
                            if (jObject.getJSONArray("1080") != null) {
                                urlVideo = jObject.getJSONArray("1080").getJSONObject(1).getString("url");
                                if (urlVideo != null) {
                                    URLVideo item = new URLVideo(urlVideo, "1080p");
                                    if (!MyArrayList.CheckExist(listVideos, item)) {
                                        listVideos.add(item);
                                    }
                                }
                            }
                        } catch (JSONException ignored) {

                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // called when the request fails
                }

                @Override
                public void onFinish() {
                    // called when request is finished
                }
            });
        }
    }

    private void checkVimeo(String strUrl) {
        // Earlier finds are dropped before the asynchronous fetch; the listener adds streams to
        // the same list when it returns.
        listVideos.clear();
        VimeoExtractor vimeoExtractor = VimeoExtractor.getInstance();
        vimeoExtractor.fetchVideoWithURL(strUrl, null, new OnVimeoExtractionListener() {
            @Override
            final public void onSuccess(VimeoVideo video) {
                // Looks up four fixed quality keys in the stream map; any that are absent come
                // back null and are skipped, and the list is filled from highest to lowest.
                String hdStream1080 = video.getStreams().get("1080p");
                String hdStream720 = video.getStreams().get("720p");
                String hdStream540 = video.getStreams().get("540p");
                String hdStream360 = video.getStreams().get("360p");
                if (hdStream1080 != null) {
                    URLVideo item1080 = new URLVideo(hdStream1080, "1080p");
                    if (!MyArrayList.CheckExist(listVideos, item1080)) {
                        listVideos.add(item1080);
                    }
                }
                if (hdStream720 != null) {
                    URLVideo item720 = new URLVideo(hdStream720, "720p");
                    if (!MyArrayList.CheckExist(listVideos, item720)) {
                        listVideos.add(item720);
                    }
                }
                if (hdStream540 != null) {
                    URLVideo item540 = new URLVideo(hdStream540, "540p");
                    if (!MyArrayList.CheckExist(listVideos, item540)) {
                        listVideos.add(item540);
                    }
                }
                if (hdStream360 != null) {
                    URLVideo item360 = new URLVideo(hdStream360, "360p");
                    if (!MyArrayList.CheckExist(listVideos, item360)) {
                        listVideos.add(item360);
                    }
                }
            }

            @Override
            final public void onFailure(Throwable throwable) {
            }
        });
    }


    /**
     * Empty list shows a notice, one video goes straight to the download-or-open dialog, more show
     * a picker first.
     */
    private void onClickDownloadView(ArrayList<URLVideo> listVideos) {
        if (listVideos.size() <= 0) {
            dialogNotDetectVideo();
        } else if (listVideos.size() == 1) {
            dialogDetectOneVideo(listVideos.get(0));
        } else {
            dialogDetectManyVideo(listVideos);
        }
    }

    private void dialogDetectOneVideo(URLVideo video) {
        final String url = video.getUrl();
        // Size is "x MB" for probed resources or a quality label such as "720p" for extractor
        // results.
        CharSequence name = strTitle + " - " + video.getSize();
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.ask_download));
        alertDialogBuilder.setMessage(name);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadVideo(url);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openVideo(url);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    private void openVideo(String url) {
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(playIntent);
    }

    private void downloadVideo(String url) {
        // Incremented before use so each download gets a new notification id.
        ID_NOTIFICATION++;
        DownloadAsync download = new DownloadAsync(this, ID_NOTIFICATION, strTitle, url);
        // Runs on the thread pool so downloads proceed in parallel with each other and with
        // IsOnline, which uses the default executor.
        download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The task is kept with its id in the shared static list so it can be found again after
        // this method returns.
        listAsync.add(new TaskItem(download, ID_NOTIFICATION));
    }

    private void dialogDetectManyVideo(final ArrayList<URLVideo> listVideos) {
        //show list video to download
        final ArrayList<String> strList = new ArrayList<>();
        // One label per video, in list order, so a row's position indexes the same list in the
        // click handler.
        for (int i = 0; i < listVideos.size(); i++) {
            strList.add(strTitle + " - " + listVideos.get(i).getSize());
        }
        ListView lvVideos = new ListView(this);
        lvVideos.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, strList));
        //dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.pick_video));
        alertDialogBuilder.setView(lvVideos);
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        lvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the single-video dialog for the tapped entry, then closes the picker.
                dialogDetectOneVideo(listVideos.get(position));
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    private void dialogNotDetectVideo() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.notice));
        alertDialogBuilder.setMessage(getResources().getString(R.string.tv_notice));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    public void onBackPressed() {
        // On a page, Back walks WebView history first and leaves the activity only when there is
        // none; on the home grid it leaves at once.
        if (isHome) {
            super.onBackPressed();
        } else {
            if (wvHome.canGoBack()) {
                wvHome.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for items handled here, including the toolbar home button, which is never
        // passed to the superclass.
        boolean ok = true;
        int id = item.getItemId();
        if (id == R.id.action_bookmark) {
            addToBookmarks();
        } else if (id == R.id.action_bookmarks || id == R.id.action_history) {
            Intent intent = new Intent(this, HisBookActivity.class);
            // One screen serves both lists; the boolean extra picks bookmarks, and the request
            // code tells onActivityResult which result key to read.
            intent.putExtra(HisBookActivity.EXTRA_BOOKMARKS, id == R.id.action_bookmarks);
            startActivityForResult(intent, id == R.id.action_bookmarks ? REQUEST_BOOKMARKS : REQUEST_HISTORY);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id != android.R.id.home) {
            if (id == R.id.action_load) {
                hideSoftKeyboard(this, etInput);
                strURL = etInput.getText().toString();
                reloadURL(strURL);
            }
            // action_load reloads the typed URL and also falls through to the superclass, whose
            // result is returned.
            ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    private void addToBookmarks() {
        // Blank or whitespace-only URLs are ignored silently.
        if (!strURL.trim().equals("")) {
            long id = dbHelper.insert(new URLItem(strTitle, strURL, 1));
            // Any id above -1 counts as success and the new bookmark is appended to the home grid.
            if (id > -1) {
                Toast.makeText(this, getString(R.string.add_bookmark_success), Toast.LENGTH_LONG).show();
                updateHomeAfterAddBookmarks(new URLItem(strTitle, strURL, 1));
            } else {
                Toast.makeText(this, getString(R.string.add_bookmark_failure), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void updateHomeAfterAddBookmarks(URLItem urlItem) {
            // Adds to the list the adapter already holds, so notifying the adapter is enough to
            // show it.
            listBookmarks.add(urlItem);
        adapterBookmarks.notifyDataSetChanged();
    }

    private void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        // Makes the address bar unfocusable again, undoing the touch listener's change.
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on each return to the activity, so a history setting changed in SettingsActivity
        // applies straight away.
        loadSettings();
    }

    private void loadSettings() {
        SharedPreferences sp = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        // Default 1 means history is saved unless the setting holds some other value.
        int isSave = sp.getInt("settings_save_history", 1);
        if (isSave == 1) {
            isHistory = true;
        } else {
            isHistory = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore the YouTube page that was swapped out in onPause
        if (appWebViewTempUrl != null && !appWebViewTempUrl.equals("")) {
            wvHome.loadUrl(appWebViewTempUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveLastPage();
        // A YouTube page is remembered and replaced by the mobile home page while paused; onResume
        // loads the remembered URL back. Other sites clear the stored URL so nothing is restored.
        if (strURL.contains("youtube.com")) {
            appWebViewTempUrl = wvHome.getUrl();
            wvHome.loadUrl("https://m.youtube.com");
        } else {
            appWebViewTempUrl = "";
        }
    }

    private void saveLastPage() {
        SharedPreferences sp = getSharedPreferences("video_downloader_main", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Clears the whole preferences file before writing, so only the last page URL remains.
        editor.clear();
        editor.putString("settings_last_page_url", strURL);
        // commit writes synchronously, so the value is stored before the pause completes.
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a URL extra reloads; cancelling or a missing extra leaves the
        // current page.
        if (requestCode == REQUEST_BOOKMARKS && resultCode == RESULT_OK) {
            String url = data.getStringExtra("resultUrlBookmarks");
            if (url != null) {
                strURL = url;
                reloadURL(strURL);
            }
        }
        if (requestCode == REQUEST_HISTORY && resultCode == RESULT_OK) {
            String url = data.getStringExtra("resultUrlHistory");
            if (url != null) {
                strURL = url;
                reloadURL(strURL);
            }
        }
    }

    private boolean isNeedGrantPermission() {
        try {
            // Runtime permission checks apply only when URLUtils.hasMarshmallow() holds; otherwise
            // false is returned.
            if (URLUtils.hasMarshmallow()) {
                if (ContextCompat.checkSelfPermission(this, REQUEST_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
                    // If the user refused before, a dialog explains first and Grant asks again;
                    // otherwise the system prompt is shown directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            REQUEST_PERMISSION)) {
                        String strMess = String.format(getString(R.string.format_request_permision), getString(R.string.app_name));
                        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
                        localBuilder.setTitle("Permission Required!");
                        localBuilder.setMessage(strMess).setNeutralButton("Grant",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        ActivityCompat.requestPermissions(MainActivity.this,
                                                new String[]{REQUEST_PERMISSION}, REQUEST_PERMISSION_CODE);
                                    }
                                }).setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        dialoginterface.dismiss();
                                        // Cancelling the explanation closes the activity without
                                        // asking.
                                        finish();
                                    }
                                });
                        localBuilder.show();
                        // True means a dialog or prompt was started; false means nothing was
                        // needed or an exception was logged.
                        return true;
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{REQUEST_PERMISSION},
                                REQUEST_PERMISSION_CODE);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            try {
                // A granted result needs no action; an empty or denied result, or any exception,
                // shows a toast and finishes the activity.
                if ((grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    URLUtils.ShowToast(this, getString(R.string.info_permission_denied));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                URLUtils.ShowToast(this, getString(R.string.info_permission_denied));
                finish();
            }
        }
    }

    /**
     * Checks reachability off the UI thread, then on the UI thread loads the normalized URL or a
     * search for the text the user entered.
     */
    private class IsOnline extends AsyncTask<String, Void, Boolean> {
        /**
         * strURL ends as the normalized, possibly https, URL to load; query keeps the raw input
         * for the search fallback.
         */
        private String strURL = "", query = "";

        @Override
        protected Boolean doInBackground(String... params) {
            strURL = params[0];
            query = params[0];
            ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            try {
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    // Input is normalized by URLUtils.stdUrl before it is opened; input that
                    // cannot form a URL throws and falls to the search.
                    strURL = URLUtils.stdUrl(strURL);
                    HttpURLConnection urlc = (HttpURLConnection) (new URL(strURL).openConnection());
                    // One-second connect timeout; a slow or unreachable host throws IOException
                    // and ends in a search.
                    urlc.setConnectTimeout(1000);
                    urlc.connect();
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        urlc.disconnect();
                        return true;
                    } else {
                        urlc.disconnect();
                        // Any non-200 answer is retried once with http: switched to https:; an
                        // https URL is retried unchanged, and a 3xx redirect also leads to the
                        // retry.
                        strURL = strURL.replaceFirst("^http:", "https:");
                        HttpURLConnection urlcs = (HttpURLConnection) (new URL(strURL).openConnection());
                        urlcs.setConnectTimeout(1000);
                        urlcs.connect();
                        boolean online = urlcs.getResponseCode() == HttpURLConnection.HTTP_OK;
                        urlcs.disconnect();
                        return online;
                    }
                }
            } catch (IOException e) {
                // Any I/O failure, like no network, returns false, so the query is searched
                // instead of loaded.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // True loads the checked URL; false loads a search built from the original query.
            if (result) {
                wvHome.loadUrl(strURL);
            } else {
                wvHome.loadUrl(URLUtils.getGoogleSearchUrl(query));
            }
        }
    }
}
