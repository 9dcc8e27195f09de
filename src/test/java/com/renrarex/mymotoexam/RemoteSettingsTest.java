/*
 * Tests how remote settings under mymotoexam/sys_data reach the local sys_data table, the ad
 * screen table and the ad delay. serveTree writes a JSON tree to a temporary file and sets the
 * firebase.database.file property to it. The stub database reads that property on each lookup, so
 * a test can swap the tree and call subscribeFirebase again to deliver it.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.SysDataDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RemoteSettingsTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void serveTree(String sysData) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), ("{\"mymotoexam\": {\"sys_data\": {" + sysData + "}}}").getBytes(StandardCharsets.UTF_8));
        // The property is read on each lookup, so a second serveTree call takes effect on the next
        // subscription.
        System.setProperty("firebase.database.file", file.getPath());
    }

    @Test
    public void signInSubscribesAndStoresRemoteSettings() throws Exception {
        // Entry c has no sys_id and entry d has no update_time; both are expected to be skipped.
        serveTree("\"a\": {\"sys_id\": \"ad_show\", \"sys_value\": \"BankActivity, ,ExamActivity\", \"update_time\": \"t1\"},"
                + "\"b\": {\"sys_id\": \"adview_delay\", \"sys_value\": \"3000\", \"update_time\": \"t1\"},"
                + "\"c\": {\"sys_value\": \"no id\", \"update_time\": \"t1\"},"
                + "\"d\": {\"sys_id\": \"no_time\", \"sys_value\": \"x\"}");
        MainActivity main = startMain();
        SysDataDao sysData = new SysDataDao(main);
        waitFor(() -> sysData.findBySysId("adview_delay") != null);

        // The lookup with AD_SHOW finds the entry sent as ad_show.
        assertEquals("BankActivity, ,ExamActivity", sysData.findBySysId("AD_SHOW").getSysValue());
        // The three rows are ad_show, adview_delay and the APP_VERSION row stored at first start,
        // so neither c nor d was saved.
        assertEquals(3, count("select count(*) from sys_data"));
        // The blank middle piece of "BankActivity, ,ExamActivity" is dropped, leaving two screen
        // names.
        assertEquals(2, AdHelper.hashTable_AdScreenId.size());
        assertTrue(AdHelper.hashTable_AdScreenId.containsKey("BankActivity"));
        assertTrue(AdHelper.hashTable_AdScreenId.containsKey("ExamActivity"));
        assertEquals(3000, AppConstants.adViewDelay);
    }

    @Test
    public void onlyNewOrChangedEntriesAreSaved() throws Exception {
        serveTree("\"a\": {\"sys_id\": \"ad_show\", \"sys_value\": \"BankActivity\", \"update_time\": \"t1\"},"
                + "\"b\": {\"sys_id\": \"adview_delay\", \"sys_value\": \"abc\", \"update_time\": \"t1\"}");
        MainActivity main = startMain();
        SysDataDao sysData = new SysDataDao(main);
        waitFor(() -> sysData.findBySysId("adview_delay") != null);
        // a delay that is not a number leaves the old one
        assertEquals(1036, AppConstants.adViewDelay);

        // ad_show gets a new value but keeps update_time t1, while adview_delay moves to t2. Only
        // adview_delay is expected to be saved, so ad_show stays BankActivity.
        serveTree("\"a\": {\"sys_id\": \"ad_show\", \"sys_value\": \"AboutActivity\", \"update_time\": \"t1\"},"
                + "\"b\": {\"sys_id\": \"adview_delay\", \"sys_value\": \"2000\", \"update_time\": \"t2\"}");
        main.subscribeFirebase();
        waitFor(() -> sysData.findBySysId("adview_delay").getSysValue().equals("2000"));
        assertEquals("BankActivity", sysData.findBySysId("ad_show").getSysValue());
        assertTrue(AdHelper.hashTable_AdScreenId.containsKey("BankActivity"));
        assertEquals(2000, AppConstants.adViewDelay);
    }
}
