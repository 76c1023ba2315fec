/*
 * Lists the videos found by FileUtils, newest first, and shows an interstitial ad when the user
 * leaves with Back. onCreate builds and preloads the ad and binds the views. Every onPostResume
 * runs LoadAsync, which scans files on a background thread and keeps only mp4 entries as VideoFile
 * items in listItems. It then hands that list to a ListViewDownloadAdapter on the UI thread. After
 * an ad closes, a fresh one is requested so the next Back press can show it.
 */
package appzone.moviedownloader.viewer;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.adapter.ListViewDownloadAdapter;
import appzone.moviedownloader.cont.util.FileUtils;
import appzone.moviedownloader.cont.util.VideoControl;
import appzone.moviedownloader.moder.VideoFile;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DownloadActivity extends AppCompatActivity {

    private ListView lvDownloaded;
    private ListViewDownloadAdapter adapter;
    private ArrayList<VideoFile> listItems;



    /**
     * Created once in onCreate and reused; loadAdmobAd and ShowGoogleInterstitial both read this
     * field.
     */
    InterstitialAd mInterstitialAdMob;

    ImageView Iv_back_imglist;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_load);


        // The ad must be assigned before loadAdmobAd runs, because loadAdmobAd calls loadAd on
        // this field without a null check.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        initActionBar();

        lvDownloaded = findViewById(R.id.lv_downloaded_a);

        Iv_back_imglist = findViewById(R.id.Iv_back_imglist);
        Iv_back_imglist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true); // show or hide the default home button
            actionBar.setDisplayHomeAsUpEnabled(true); // show or hide the back button
        }

    }

    /**
     * The Up arrow calls finish() directly, so unlike the Back key it skips onBackPressed and
     * never shows the interstitial.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list is rebuilt on every resume, not only on first creation, so returning to this screen
     * rescans the files and picks up new or removed videos.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        initView();
    }

    private void initView() {
        new LoadAsync().execute();
    }

    /**
     * An ad is shown only if one has finished loading; either way the activity goes back right
     * after.
     */
    @Override
    public void onBackPressed() {
        ShowGoogleInterstitial();
        super.onBackPressed();
    }

    /******************************************************
     * Add mob View Ad
     ******************************************************/
    private InterstitialAd createAdmobFullAd() {
        // Create the mInterstitialAd and set it up to our ad unit id.
        InterstitialAd interstitial = new InterstitialAd(this);
        // Only onAdClosed acts: it requests the next ad so a later Back press has one ready.
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
            @Override
            public void onAdOpened(){
            }
        });

        return interstitial;
    }


    private void loadAdmobAd() {
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();  // Load ads into Interstitial Ads
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void ShowGoogleInterstitial() {
        // Skips the ad when it is missing or still loading rather than waiting for it.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }



    /**
     * Scans and filters on a worker thread while a progress dialog shows. The String result is a
     * flag, not a message: "OK" means the scan found no files at all, and null means listItems was
     * built and should be shown.
     */
    private class LoadAsync extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(DownloadActivity.this);
            dialog.setMessage(getString(R.string.loading));
            dialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            String mess = null;
            File[] listFile = FileUtils.getInstance(DownloadActivity.this).getListVideo();

            // newest files first
            Arrays.sort(listFile, new Comparator<File>()
            {
                // Orders by lastModified descending. A file modified at 2000 ms sorts before one
                // at 1000 ms because compare returns -1 for it, and equal times compare as 0.
                public int compare(File o1, File o2) {

                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }

            });

            // With zero entries only the flag is set, and listItems is not replaced here.
            if (listFile.length <= 0) {
                mess = "OK";
            } else {
                // A new list is made each run, so items from an earlier scan never carry over; it
                // is written on the worker thread and read in onPostExecute.
                listItems = new ArrayList<>();
                for (File aListFile : listFile) {
                    // Directories are only logged and skipped.
                    if (aListFile.isDirectory()) {
                        Log.d("myLog", "Is directory");
                    } else {
                        String name = aListFile.getName();
                        String type = FileUtils.getFileType(name);
                        // The extension check ignores case, so "MP4" and "mp4" both pass; every
                        // other type is logged and skipped.
                        if (type.toLowerCase().equals("mp4")) {
                            String videoName = FileUtils.getFileName(name);
                            String filePath = aListFile.getPath();
                            // The duration lookup runs once per kept file, off the UI thread.
                            long duration = VideoControl.getDuration(DownloadActivity.this, Uri.fromFile(aListFile));
                            long lastModify = FileUtils.getFileLastModified(filePath);
                            listItems.add(new VideoFile(videoName, type, filePath, duration, lastModify));

                        } else {
                            Log.d("myLog", "Do not add");
                        }
                    }
                }
            }
            return mess;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before deciding what to show, so it closes in both outcomes.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Non-null only for an empty scan, which clears the list and shows a toast. If files
            // exist but none is mp4, the result is null and the adapter gets an empty list with no
            // toast.
            if (result != null) {
                Toast.makeText(DownloadActivity.this,"You do not have any video!",Toast.LENGTH_SHORT).show();
                lvDownloaded.setAdapter(null);
            } else {
                adapter = new ListViewDownloadAdapter(DownloadActivity.this, listItems);
                lvDownloaded.setAdapter(adapter);
            }
        }

    }

}
