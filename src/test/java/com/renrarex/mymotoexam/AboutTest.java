/*
 * Drives AboutActivity and PrivacyActivity from the home screen under Robolectric. It checks the
 * text they show, the store description they fetch and keep, and what they do without a network.
 * StorePage.serve provides the store page on this machine. The fetched description is read back
 * two ways: from SysDataDao under AppConstants.appContentKey, and from the about text view.
 * goOffline clears the shadowed active network, so screens opened after it take their offline
 * path, and typedCode reads the collected code from AboutActivity's log.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.Strings;
import com.renrarex.mymotoexam.data.SysDataDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AboutTest extends AppTestBase {
    /**
     * The fetch keeps the text of the div with jsname "sngebd", dropping inline tags and turning
     * <br> into a newline, as the expected "練習機車筆試\n第二行" shows.
     */
    private static final String STORE_PAGE =
            "<html><body><div jsname=\"sngebd\">練習<b>機車</b>筆試<br>第二行</div></body></html>";

    /**
     * Each call starts a fresh home screen, so it also waits for startMain's start-up sync before
     * clicking.
     */
    private AboutActivity openAbout() {
        return open(startMain(), R.id.btnAbout, AboutActivity.class);
    }

    /**
     * With a null active network the connectivity manager reports no connection; only screens
     * opened after this call see it.
     */
    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /**
     * Null means AboutActivity logged nothing; otherwise it is the newest message, e.g. "12345"
     * after tapping btn1 to btn5 in order.
     */
    private static String typedCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AboutActivity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void aboutShowsTitleVersionAndTermsThenTheStoreDescription() throws Exception {
        AboutActivity about = openAbout();
        idle();
        // Title, version and a blank line head the text; with no stored description the terms text
        // follows.
        String heading = Strings.appTitle + " v1.3.6\n\n";
        assertEquals(heading + Strings.termsText, text(about, R.id.textViewAbout));

        // The first screen used AppTestBase's closed port, so a second screen is opened here,
        // since the fetch runs when the screen starts.
        AppConstants.storeUrl = StorePage.serve(STORE_PAGE);
        about = open(startMain(), R.id.btnAbout, AboutActivity.class);
        SysDataDao sysData = new SysDataDao(about);
        // The fetch runs off the main thread; waitFor idles the looper for up to ten seconds until
        // the row is stored.
        waitFor(() -> sysData.findBySysId(AppConstants.appContentKey) != null);
        assertEquals("練習機車筆試\n第二行", sysData.findBySysId(AppConstants.appContentKey).getSysValue());
        assertEquals(heading + "練習機車筆試\n第二行", text(about, R.id.textViewAbout));

        // a failed fetch keeps the stored description
        AppConstants.storeUrl = "http://127.0.0.1:9/store?id=x";
        about = open(startMain(), R.id.btnAbout, AboutActivity.class);
        // Gives the failing request time to end before idling, so the check sees the text after
        // the fetch gave up.
        Thread.sleep(300);
        idle();
        assertEquals(heading + "練習機車筆試\n第二行", text(about, R.id.textViewAbout));
    }

    @Test
    public void offlineAboutShowsTheNetworkToastAndFetchesNothing() throws Exception {
        // A reachable page is served so that the null below shows the offline check stopped the
        // fetch, not an unreachable server.
        AppConstants.storeUrl = StorePage.serve(STORE_PAGE);
        MainActivity main = startMain();
        // Going offline after startMain lets the home screen's sync run online; only About sees no
        // network.
        goOffline();
        AboutActivity about = open(main, R.id.btnAbout, AboutActivity.class);
        Thread.sleep(300);
        idle();
        assertEquals(Strings.networkErrorMessage, ShadowToast.getTextOfLatestToast());
        assertNull(new SysDataDao(about).findBySysId(AppConstants.appContentKey));

        // Offline, a number button tap logs nothing.
        about.findViewById(R.id.btn1).performClick();
        assertNull(typedCode());
    }

    @Test
    public void buttonsRateOpenPrivacyAndCollectTheCode() {
        AboutActivity about = openAbout();
        about.findViewById(R.id.btnRating).performClick();
        // Rating starts a view intent on the store URL.
        Intent rating = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rating.getAction());
        assertEquals(Uri.parse(AppConstants.storeUrl), rating.getData());

        open(about, R.id.btnPrivacy, PrivacyActivity.class);

        // Taps in order 1 to 5, so the logged code is the digits joined in tap order.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5}) {
            about.findViewById(id).performClick();
        }
        assertEquals("12345", typedCode());
    }

    @Test
    public void privacyShowsItsTitleAndThePolicyOnlyWhenOnline() {
        MainActivity main = startMain();
        AboutActivity about = open(main, R.id.btnAbout, AboutActivity.class);
        PrivacyActivity privacy = open(about, R.id.btnPrivacy, PrivacyActivity.class);
        assertEquals(Strings.privacyPolicyTitle, text(privacy, R.id.textViewTitle));
        WebView web = privacy.findViewById(R.id.webview);
        // Online, the policy loads from the bundled asset.
        assertEquals("file:///android_asset/privacy_data.html", shadowOf(web).getLastLoadedUrl());

        goOffline();
        privacy = open(about, R.id.btnPrivacy, PrivacyActivity.class);
        // Offline, the web view loads nothing and the network toast is shown instead.
        assertNull(shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(Strings.networkErrorMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeItemAndBackCloseBothScreens() {
        AboutActivity about = openAbout();
        PrivacyActivity privacy = open(about, R.id.btnPrivacy, PrivacyActivity.class);
        // The menu item with id 1 finishes the screen, as back does.
        shadowOf(privacy).clickMenuItem(1);
        assertTrue(privacy.isFinishing());
        privacy = open(about, R.id.btnPrivacy, PrivacyActivity.class);
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        shadowOf(about).clickMenuItem(1);
        assertTrue(about.isFinishing());
        about = openAbout();
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }
}
