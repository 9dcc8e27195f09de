/*
 * Checks when AdHelper lets the banner ad load, using the counters and limits it shares as static
 * state with AppConstants. AppTestBase resets the counters, the screen list, the opened limit and
 * the delay before each test. The loaded and closed limits are put back after each test here, so a
 * lowered limit can't block ads in the next one. canShowAd is called directly to test each limit
 * in turn; the other tests watch ad_loaded_counter and the banner's height.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;
import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;

import org.junit.After;
import org.junit.Test;

public class AdBannerTest extends AppTestBase {

    @After
    public void resetLimits() {
        // Integer.MAX_VALUE leaves these two limits out of play.
        AppConstants.adLoadedLimit = Integer.MAX_VALUE;
        AppConstants.adClosedLimit = Integer.MAX_VALUE;
    }

    @Test
    public void loadedBannerIsCountedAndReportedAgainAfterTheDelay() {
        // A 100 ms delay lets the second report arrive well within waitFor's ten seconds.
        AppConstants.adViewDelay = 100;
        MainActivity main = startMain();
        waitFor(() -> AdHelper.ad_loaded_counter >= 1);
        waitFor(() -> AdHelper.ad_loaded_counter == 2);
        assertTrue(main.findViewById(R.id.adView).getLayoutParams().height != 0);
    }

    @Test
    public void bannerIsCollapsedAtALimitOrOffTheScreenList() {
        // A limit of 0 is already reached by a counter of 0, so nothing loads and the banner is
        // collapsed to height 0.
        AppConstants.adOpenedLimit = 0;
        BankActivity bank = open(startMain(), R.id.btnBank, BankActivity.class);
        idle();
        assertEquals(0, AdHelper.ad_loaded_counter);
        assertEquals(0, bank.findViewById(R.id.adView).getLayoutParams().height);

        AppConstants.adOpenedLimit = 10;
        // Once the screen list is not empty only listed screens get ads; BankActivity is not
        // listed, so it stays collapsed.
        AdHelper.hashTable_AdScreenId.put("ExamActivity", "");
        bank = open(startMain(), R.id.btnBank, BankActivity.class);
        idle();
        assertEquals(0, AdHelper.ad_loaded_counter);
        assertEquals(0, bank.findViewById(R.id.adView).getLayoutParams().height);
    }

    @Test
    public void canShowAdKeepsEveryLimitAndTheScreenList() {
        BankActivity bank = open(startMain(), R.id.btnBank, BankActivity.class);
        AdView adView = bank.findViewById(R.id.adView);
        // Cleared because the banner may already have loaded since the screen opened.
        AdHelper.ad_loaded_counter = 0;
        assertTrue(AdHelper.canShowAd(bank, adView));

        // A counter equal to its limit already blocks the ad.
        AdHelper.ad_opened_counter = AppConstants.adOpenedLimit;
        assertFalse(AdHelper.canShowAd(bank, adView));
        AdHelper.ad_opened_counter = 0;

        // Each limit is restored right after its check, so later checks test only their own limit.
        AppConstants.adLoadedLimit = 1;
        AdHelper.ad_loaded_counter = 1;
        assertFalse(AdHelper.canShowAd(bank, adView));
        AppConstants.adLoadedLimit = Integer.MAX_VALUE;

        AppConstants.adClosedLimit = 2;
        AdHelper.ad_closed_counter = 2;
        assertFalse(AdHelper.canShowAd(bank, adView));
        AdHelper.ad_closed_counter = 0;

        // A list without BankActivity blocks it; adding it allows the ad again.
        AdHelper.hashTable_AdScreenId.put("AboutActivity", "");
        assertFalse(AdHelper.canShowAd(bank, adView));
        AdHelper.hashTable_AdScreenId.put("BankActivity", "");
        assertTrue(AdHelper.canShowAd(bank, adView));
    }
}
