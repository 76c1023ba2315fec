/*
 * Shows and edits three browser settings kept in the "video_downloader_settings" preferences: a
 * home page URL, a start-up page choice (0 blank, 1 home, 2 last visited) and a save-history flag.
 * While the screen is open the values live in fields. onPostResume reads them from preferences
 * into the fields and views, the dialogs and switch change only the fields and labels, and onPause
 * writes all three back. Clearing history acts at once through HisBookHelper, and the Downloads
 * row opens DownloadActivity. Back shows a preloaded interstitial ad when one is ready.
 */
package appzone.moviedownloader.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import appzone.moviedownloader.R;
import appzone.moviedownloader.cont.database.HisBookHelper;
import appzone.moviedownloader.cont.util.URLUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SettingsActivity extends AppCompatActivity {

    /**
     * The row views are click targets; the text and switch views inside them show the current
     * values and are refreshed by loadSettings and the dialogs.
     */
    private LinearLayout llHomePageUrl;

    private LinearLayout llStartUpPage;

    private LinearLayout llSaveHistory;

    private LinearLayout llClearHistory;

    /**
     * Mirrors isSaveHistory; allowSaveHistory keeps the two in step.
     */
    private Switch swSaveHistory;

    private TextView tvHomePageUrl;

    private TextView tvStartUpPage;

    private LinearLayout llDownloads;

//  with this values, we have on/off options
    private int isSaveHistory = 1;

//  with this values, we have 3 options
    private int startUpPage = 0;

//  this is option when creating window, if it is empty -> using: about:blank
    private String strHomePageUrl = "about:blank";


    /**
     * Created and preloaded in onCreate, then reloaded after each time it closes.
     */
    InterstitialAd mInterstitialAdMob;
    ImageView Iv_back_imglist;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sett_ings);

        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        initActionBar();

        // Views must be bound here, before onPostResume calls loadSettings, which writes to
        // tvHomePageUrl, tvStartUpPage and swSaveHistory.
        initView();

        Iv_back_imglist = findViewById(R.id.Iv_back_imglist);
        Iv_back_imglist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the Up arrow; onOptionsItemSelected handles its click.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true); // show or hide the default home button
            actionBar.setDisplayHomeAsUpEnabled(true); // show or hide the back button
        }
    }

    private void initView() {
        llHomePageUrl = findViewById(R.id.ll_home_page_url_a);
        tvHomePageUrl = findViewById(R.id.tv_home_page_url_a);
        llStartUpPage = findViewById(R.id.ll_start_up_page_a);
        tvStartUpPage = findViewById(R.id.tv_start_up_page_a);
        llSaveHistory = findViewById(R.id.ll_save_history_a);
        swSaveHistory = findViewById(R.id.sw_save_history_a);
        llClearHistory = findViewById(R.id.ll_clear_history);
        llDownloads = findViewById(R.id.ll_downloads);

        llHomePageUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSetHomePage();
            }
        });

        llStartUpPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogStartUpPage();
            }
        });

        llSaveHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowSaveHistory();
            }
        });

        llClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogClearHistory();
            }
        });

        // Opening DownloadActivity pauses this screen, so onPause saves the current values first,
        // and onPostResume reloads them on return.
        llDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, DownloadActivity.class));
            }
        });


    }

    /**
     * Edits strHomePageUrl in a dialog prefilled with the current value, which is "about:blank"
     * when no home page is set.
     */
    private void dialogSetHomePage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.set_home_page_url));

        LinearLayout viewChild = new LinearLayout(this);
        viewChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the 60 px side inset looks narrower on denser screens.
        lp.setMargins(60, 0, 60, 0);
        input.setLayoutParams(lp);
        input.setSingleLine(true);
        input.setText(strHomePageUrl);
        viewChild.addView(input);
        alertDialogBuilder.setView(viewChild);

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

//              close dialog
                dialog.dismiss();

            }

        });
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // Blank or whitespace-only input resets the value to "about:blank" and shows the
                // enter-home-page prompt. Otherwise the untrimmed text goes through
                // URLUtils.stdUrl, and the returned value is both stored and shown.
                if (!input.getText().toString().trim().equals("")) {
                    strHomePageUrl = URLUtils.stdUrl(input.getText().toString() );
                    tvHomePageUrl.setText(strHomePageUrl);
                } else {
                    strHomePageUrl = "about:blank";
                    tvHomePageUrl.setText(getResources().getString(R.string.enter_home_page));
                }

                // Nothing is written to preferences here; the new value is saved only in onPause.
                dialog.dismiss();
            }

        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Offers the three start-up choices as radio buttons in one RadioGroup, so only one can be
     * checked at a time.
     */
    private void dialogStartUpPage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.choose_startup_type));

        LinearLayout viewChild = new LinearLayout(this);
        viewChild.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        RadioGroup radioGroup = new RadioGroup(this);
        LinearLayout.LayoutParams lpRG = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpRG.setMargins(60, 0, 60, 0);
        radioGroup.setLayoutParams(lpRG);

        final RadioButton rbBlank = new RadioButton(this);
        rbBlank.setText(getResources().getString(R.string.blank_page));
        rbBlank.setPadding(30, 30, 30, 30);
        radioGroup.addView(rbBlank);

        final RadioButton rbHome = new RadioButton(this);
        rbHome.setText(getResources().getString(R.string.home_page));
        rbHome.setPadding(30, 30, 30, 30);
        radioGroup.addView(rbHome);

        final RadioButton rbLast = new RadioButton(this);
        rbLast.setText(getResources().getString(R.string.last_visited_page));
        rbLast.setPadding(30, 30, 30, 30);
        radioGroup.addView(rbLast);

        // Any value other than 0 or 1 checks the last-visited option, so a stored 7 shows as last
        // visited and pressing OK turns it into 2.
        if (startUpPage == 0) {
            rbBlank.setChecked(true);
        } else if (startUpPage == 1) {
            rbHome.setChecked(true);
        } else {
            rbLast.setChecked(true);
        }
        viewChild.addView(radioGroup);

        alertDialogBuilder.setView(viewChild);

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

//              close dialog
                dialog.dismiss();

            }

        });
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // Maps the checked button back to 0, 1 or 2 and updates the label to match; the
                // final else covers rbLast.
                if (rbBlank.isChecked()) {
                    startUpPage = 0;
                    tvStartUpPage.setText(getResources().getString(R.string.blank_page));
                } else if (rbHome.isChecked()) {
                    startUpPage = 1;
                    tvStartUpPage.setText(getResources().getString(R.string.home_page));
                } else {
                    startUpPage = 2;
                    tvStartUpPage.setText(getResources().getString(R.string.last_visited_page));
                }

                dialog.dismiss();
            }

        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Toggles from the switch's current state rather than from isSaveHistory, keeping the int at 1
     * when checked and 0 when not.
     */
    private void allowSaveHistory() {
        if (swSaveHistory.isChecked()) {
            swSaveHistory.setChecked(false);
            isSaveHistory = 0;
        } else {
            swSaveHistory.setChecked(true);
            isSaveHistory = 1;
        }
    }

    /**
     * After confirmation, deletes all stored history at once through HisBookHelper; unlike the
     * other settings, this takes effect immediately rather than in onPause.
     */
    private void dialogClearHistory() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.ask_clear_history));
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

//              close dialog
                dialog.dismiss();

            }

        });
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                HisBookHelper.getInstance(SettingsActivity.this).deleteAllHistory();

                dialog.dismiss();
            }

        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs after every resume, so the values are reloaded from preferences each time the screen
     * returns, after onPause has saved them.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

//      load settings data
        loadSettings();

    }

    /**
     * Defaults apply when a key is absent: "about:blank", 0 and 1, which match the fields' initial
     * values.
     */
    private void loadSettings() {
        SharedPreferences preferences = getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
        strHomePageUrl = preferences.getString("settings_home_page_url", "about:blank");
        startUpPage = preferences.getInt("settings_start_up_page", 0);
        isSaveHistory = preferences.getInt("settings_save_history", 1);
//      set data
        if (strHomePageUrl.equals("about:blank")) {
            tvHomePageUrl.setText(getResources().getString(R.string.enter_home_page));
        } else {
            tvHomePageUrl.setText(strHomePageUrl);
        }

        if (startUpPage == 0) {
            tvStartUpPage.setText(getResources().getString(R.string.blank_page));
        } else if (startUpPage == 1) {
            tvStartUpPage.setText(getResources().getString(R.string.home_page));
        } else {
            tvStartUpPage.setText(getResources().getString(R.string.last_visited_page));
        }

        // Only the exact value 1 checks the switch; 0 or any other stored number leaves it off.
        if (isSaveHistory == 1) {
            swSaveHistory.setChecked(true);
        } else {
            swSaveHistory.setChecked(false);
        }

    }

    /**
     * Saving on every pause keeps the edits made in the dialogs, since those only change fields.
     */
    @Override
    protected void onPause() {
        super.onPause();

//      save settings data when pausing
        saveSettings();
    }

    /**
     * clear() removes every key in this preferences file before the three puts, so the file holds
     * exactly these three keys after each save. commit() writes synchronously on the calling UI
     * thread.
     */
    private void saveSettings() {
        SharedPreferences preferences = getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();

        editor.putString("settings_home_page_url", strHomePageUrl);
        editor.putInt("settings_start_up_page", startUpPage);
        editor.putInt("settings_save_history", isSaveHistory);

        editor.commit();
    }

    /**
     * Up finishes directly and skips onBackPressed, so no interstitial is shown that way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a loaded ad if there is one and goes back either way; onPause still runs afterwards
     * and saves.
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
        // Only onAdClosed does anything: it requests the next ad so a later Back press may have
        // one ready.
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


    /**
     * Called from onCreate after the field is set and again after each ad closes; the field must
     * be non-null here.
     */
    private void loadAdmobAd() {
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();  // Load ads into Interstitial Ads
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Does nothing when the ad is null or not yet loaded; it never waits for loading.
     */
    private void ShowGoogleInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
