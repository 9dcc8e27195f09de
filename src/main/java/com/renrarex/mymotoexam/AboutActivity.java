/*
 * Shows the app's about screen: a title, version and details text first drawn from a locally
 * stored record and then refreshed from content fetched over the network, plus buttons for rating,
 * privacy and a five-key pad. Network and timer work runs off the main thread and hands its
 * results to Handler fields, which run on the main thread and touch the views and the SysDataDao
 * store. Ad callbacks, onResume and the timer all feed into reportEventDelayed, which reports an
 * event at once and again after a delay. onCreate must find the views and create the store before
 * its first showAboutText call.
 */
package com.renrarex.mymotoexam;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.Strings;
import com.renrarex.mymotoexam.data.TopicItem;
import com.renrarex.mymotoexam.data.SysDataDao;

import java.util.Timer;
import java.util.TimerTask;

public class AboutActivity extends AppCompatActivity {
    private TextView aboutText;
    private TextView lastUpdateText;
    private Button privacyButton, ratingButton;
    private Button keyButton1, keyButton2,
            keyButton3, keyButton4, keyButton5;

    /**
     * Static, so a value set by check outlives this activity instance and is shared by every
     * instance in the process.
     */
    private static String unlocked = "";
    /**
     * Collects the labels of pressed key buttons; check clears it only when the input ends with
     * unlockCode.
     */
    private String typedInput = "";
    private String unlockCode = "131";
    private String secondCode = "133";
    private String thirdCode = "135";
    private String fourthCode = "531";

    private SysDataDao dataStore;
    private FirebaseAnalytics analytics;

    /**
     * reportEventDelayed replaces this rather than reusing it, because a cancelled Timer cannot
     * schedule new tasks.
     */
    Timer timer = new Timer();
    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so its messages run there; it takes the delayed event posted by reportEventDelayed's
     * timer task and always reports with the message flag set to true.
     */
    Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String eventType = b.getString("eventType");
            AdHelper.onAdEvent(AboutActivity.this, true, eventType);
        }
    };

    Handler lastUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String lastUpdate = b.getString("value");
            lastUpdateText.setText(AdHelper.formatTimestamp("-"));
        }
    };

    Runnable clearLastUpdateTask = new Runnable() {
        public void run() {
            Message lastMessage = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("value", "");
            lastMessage.setData(bundle);
            lastUpdateHandler.sendMessage(lastMessage);
        }
    };

    /**
     * Upserts the TopicItem record keyed by AppConstants.appContentKey on the main thread: it reuses
     * the stored record if found, otherwise creates one with that sysId, then saves the fetched
     * content as sysValue and a timestamp as updateTime before redrawing the about text from the
     * store.
     */
    Handler contentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String appContent = b.getString("appContent");

            TopicItem sysData = dataStore.findBySysId(AppConstants.appContentKey);
            if (sysData == null) {
                sysData = new TopicItem();
                sysData.setSysId(AppConstants.appContentKey);
            }

            sysData.setSysValue(appContent);
            sysData.setUpdateTime(AdHelper.formatTimestamp("-"));
            dataStore.save(sysData);
            showAboutText();
        }
    };

    /**
     * Runs on the background thread started by fetchContent, so it must not touch views; an empty
     * fetch result is dropped and the stored content stays as it is.
     */
    Runnable fetchContentTask = new Runnable() {
        public void run() {
            String appContent = AdHelper.fetchHtmlSnippet(AppConstants.storeUrl);
            if (appContent.equalsIgnoreCase(""))
                return;

            Message lastMessage = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("appContent", appContent);
            lastMessage.setData(bundle);
            contentHandler.sendMessage(lastMessage);
        }
    };

    private void openPrivacy() {
        Intent i = new Intent(this, PrivacyActivity.class);
        startActivity(i);
    }

    /**
     * Opens the store URL with ACTION_VIEW, leaving the choice of app to the system.
     */
    private void openRatingPage() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(AppConstants.storeUrl));
        startActivity(i);
    }

    private void closeScreen() {
        this.finish();
    }

    public void fetchContent() {
        Thread th = new Thread(fetchContentTask);
        th.start();
    }

    public boolean checkNetwork() {
        ConnectivityManager conn =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!AdHelper.isNetworkAvailable(conn)) {
            Toast.makeText(this, Strings.networkErrorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public void checkNetworkOnly() {
        checkNetwork();
    }

    /**
     * Reports the event at once with the caller's flag, then schedules a second report after
     * AppConstants.adViewDelay; cancelling and replacing the timer first means a burst of calls,
     * such as an ad callback right after onResume, leaves only the last call's delayed report
     * pending.
     */
    public void reportEventDelayed(boolean refreshDue, final String eventType) {
        AdHelper.onAdEvent(this, refreshDue, eventType);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message lastMessage = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("eventType", eventType);
                lastMessage.setData(bundle);
                // The timer thread hands off to eventHandler instead of calling AdHelper itself,
                // so the delayed report runs on the main thread.
                eventHandler.sendMessage(lastMessage);
            }
        };

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = new Timer();
        }

        timer.schedule(task, AppConstants.adViewDelay);
    }

    /**
     * Prefers the sysValue saved by contentHandler over the built-in Strings.termsText; if anything
     * throws, content stays empty and the text view is cleared rather than left showing old text.
     */
    public void showAboutText() {
        String content = "";

        try {
            String version = AdHelper.getVersionName(this);
            String details = Strings.termsText;
            TopicItem sysData = dataStore.findBySysId(AppConstants.appContentKey);
            if (sysData != null)
                details = sysData.getSysValue();

            // Produces the title, a space, v and the version name, one blank line, then the
            // details.
            content = Strings.appTitle + " v" + version + "\n\n" + details;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Set before setText, which applies it: turns web addresses in the details into links,
        // and LinkMovementMethod makes them respond to taps.
        aboutText.setAutoLinkMask(Linkify.WEB_URLS);
        aboutText.setText(content);
        aboutText.setLinksClickable(true);
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Ignores key presses while offline, so typedInput only grows when a network is present.
     */
    public void check(View view) {
        boolean isNetwork;
        isNetwork = checkNetwork();
        if (!isNetwork) {
            return;
        }

        // The clicked button's own label, not its id, is what gets appended.
        Button clickedButton = (Button) findViewById(view.getId());
        String buttonValue = clickedButton.getText().toString();
        typedInput += buttonValue;

        // Matches on the end of the input so earlier presses do not matter: with a three-character
        // code and five presses typed, substring(2) compares the last three characters; the length
        // guard keeps substring from getting a negative start index.
        if (typedInput.length() >= unlockCode.length()) {
            if (typedInput.substring(typedInput.length() - unlockCode.length()).equals(unlockCode)) {
                typedInput = "";
                unlocked = "1";
            }
        }

        if (typedInput.length() >= fourthCode.length()) {
            if (typedInput.substring(typedInput.length() - fourthCode.length()).equals(fourthCode)) {
            }
        }

        Log.d(AboutActivity.class.getSimpleName(), typedInput);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AdHelper.isSupportedFlavor(getApplicationContext());

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Each overridden callback works through this activity: onAdLoaded reports with the
        // refresh-due flag, onAdOpened logs an analytics event named after this activity's local
        // class name and increments AdHelper.ad_opened_counter, and onAdClosed reports with the
        // flag false.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                boolean isAdRefreshDue = AdHelper.isAdRefreshDue(AboutActivity.this);
                reportEventDelayed(isAdRefreshDue, "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                analytics.logEvent("AD_" + getLocalClassName().toString(), null);
                AdHelper.ad_opened_counter++;
            }

            @Override
            public void onAdClosed() {
                reportEventDelayed(false, "onAdClosed");
            }
        });

        // The ad is requested only when AdHelper.canShowAd allows it.
        if (AdHelper.canShowAd(this, adView))
            adView.loadAd(adRequest);

        ActionBar ab = getSupportActionBar();
        ab.setTitle(Strings.appTitle);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("Method", "onCreate");
        analytics.logEvent("AboutActivity", bundle);

        // Must exist before showAboutText below and before any message reaches contentHandler,
        // since both read or write it.
        dataStore = new SysDataDao(this);

        lastUpdateText = (TextView) findViewById(R.id.textViewLastUpdateTime);
        aboutText = (TextView) findViewById(R.id.textViewAbout);
        ratingButton = (Button) findViewById(R.id.btnRating);
        privacyButton = (Button) findViewById(R.id.btnPrivacy);

        keyButton1 = (Button) findViewById(R.id.btn1);
        keyButton2 = (Button) findViewById(R.id.btn2);
        keyButton3 = (Button) findViewById(R.id.btn3);
        keyButton4 = (Button) findViewById(R.id.btn4);
        keyButton5 = (Button) findViewById(R.id.btn5);

        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRatingPage();
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacy();
            }
        });

        keyButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(view);
            }
        });

        keyButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(view);
            }
        });

        keyButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(view);
            }
        });

        keyButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(view);
            }
        });

        keyButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(view);
            }
        });

        // Draws stored or built-in text right away so the screen is not empty while the network
        // fetch runs; contentHandler redraws it when fresh content arrives.
        showAboutText();
        lastUpdateText.setText("");

        boolean isNetworkPresent = checkNetwork();
        if (isNetworkPresent)
            fetchContent();

        checkNetworkOnly();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a menu item with id 1, the id onOptionsItemSelected matches to close the screen;
        // SHOW_AS_ACTION_ALWAYS keeps its icon in the action bar.
        menu.add(0, 1, 1, "主畫面");

        menu.getItem(0).setIcon(R.drawable.home);
        menu.getItem(0).setShowAsActionFlags
                (MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                closeScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to the screen reports a Resume event through the same delayed path as the
        // ad callbacks.
        boolean refreshDue = AdHelper.isAdRefreshDue(this);
        this.reportEventDelayed(refreshDue, "Resume");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onResume schedules a fresh report again.
        timer.cancel();
    }

}
