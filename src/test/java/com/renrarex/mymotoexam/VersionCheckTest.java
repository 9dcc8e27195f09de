/*
 * Tests the store version check. AppConstants.storeUrl is pointed at a local page served by
 * StorePage. parseLatestVersion should take the last version-like text in the page body. A newer
 * version should show a dialog whose positive button opens storeUrl as an ACTION_VIEW intent. The
 * same version or an unreachable page should show no dialog. extractString is tested on its own.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.Strings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class VersionCheckTest extends AppTestBase {

    @Test
    public void newerStoreVersionOffersTheUpdate() throws Exception {
        // The body holds 2.0.0 and then 9.9.9, and the dialog must name the later one, 9.9.9.
        AppConstants.storeUrl = StorePage.serve("<html><body><p>2.0.0</p><div>9.9.9</div></body></html>");
        MainActivity main = startMain();
        // The dialog appears only after the page has been read, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Strings.currentVersionLabel + "1.3.6\n" + Strings.latestVersionLabel + "9.9.9\n\n"
                + Strings.updateMessage, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(AppConstants.storeUrl), intent.getData());
    }

    @Test
    public void sameVersionOrNoPageShowsNoDialog() throws Exception {
        AppConstants.storeUrl = StorePage.serve("<html><body><span>1.3.6</span></body></html>");
        assertEquals("1.3.6", AdHelper.parseLatestVersion(AppConstants.storeUrl));
        startMain();
        // There is no event to wait for when no dialog should appear, so the test sleeps a fixed
        // 500 ms and then runs pending work.
        Thread.sleep(500);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the page can't be fetched
        AppConstants.storeUrl = "http://127.0.0.1:9/store?id=x";
        assertEquals("", AdHelper.parseLatestVersion(AppConstants.storeUrl));
        startMain();
        Thread.sleep(500);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageParsingTakesTheLastVersionInTheBody() throws Exception {
        String url = StorePage.serve("<html><head><b>8.8.8</b></head><body>x <i>1.2.3</i> 10.0.0 <i>4.5.6</i></body></html>");
        // The result is 4.5.6, the last version in the body, even though 10.0.0 is larger; 8.8.8
        // in the head is not used.
        assertEquals("4.5.6", AdHelper.parseLatestVersion(url));
        // The result keeps the start marker but drops the end marker. If either marker is missing,
        // the result is "".
        assertEquals("<b>ab", AdHelper.extractString(" <b>ab</b>", "<b>", "</b>"));
        assertEquals("", AdHelper.extractString("<b>ab", "<b>", "</b>"));
        assertEquals("", AdHelper.extractString("ab</b>", "<b>", "</b>"));
    }
}
