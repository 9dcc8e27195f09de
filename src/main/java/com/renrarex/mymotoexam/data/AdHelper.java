/*
 * Keeps process-wide static state and helpers that decide when the banner ad may show: a set of
 * allowed screen ids read from the "ad_show" config entry, counters of ad events, and a refresh
 * delay read from "adview_delay". onAdEvent ties these together: it counts the event, asks
 * canShowAd whether the current activity may show ads, collapses the view through hideAdView when
 * it may not, and restarts the window that isAdRefreshDue measures. Other helpers turn Firebase
 * snapshots into TopicItem config rows, hash the Android ID, check the network and screen size,
 * and pull text or a version number out of a fetched page. loadAdScreens and loadAdViewDelay must
 * run before the gating methods see config values; until then the screen set is empty, and an
 * empty set lets every screen through.
 */
package com.renrarex.mymotoexam.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.renrarex.mymotoexam.R;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdHelper
{
    //Language
    public static String languageCode = "ZHT";

    //: ad counters
    public static int ad_opened_counter = 0;
    /**
     * Counters compared in canShowAd against AppConstants.adLoadedLimit and adClosedLimit; once a
     * limit is reached, ads stop showing for the rest of the process.
     */
    public static int ad_loaded_counter = 0;
    public static int ad_closed_counter = 0;

    public static long lastTimeMillis = 0L;

    //: ad screen ids are activity local class names
    public static Hashtable hashTable_AdScreenId = new Hashtable();
    /**
     * Adds the id only when the key is absent, so a duplicate id keeps its first value; a null id
     * or value makes Hashtable throw NullPointerException, and that exception is rethrown.
     */
    public static void isPutAdScreenId(Hashtable hashtable, String adScreenId, String value){
        try {
            if (!hashtable.containsKey(adScreenId))
            {
                hashtable.put(adScreenId, value);
            }
        } catch (Exception ex){
            throw ex;
        }
    }

    //: maps the app language to the page's hl parameter
    public static String getHlCode(String lang){
        try {
            // A null lang makes the String switch throw NullPointerException, which is caught so
            // the method returns ""; any code not listed, such as "ZHT", maps to "zt".
            switch (lang)
            {
                case "ENG":
                    return "en";
                case "JP":
                    return "ja";
                case "ZHC":
                    return "zc";
                default:
                    return "zt";
            }
        } catch (Exception ex){
            return "";
        }
    }

    /**
     * Rebuilds the allowed-screen set from the comma-separated "ad_show" value: "A, ,B" yields the
     * keys A and B, and blank pieces are skipped. If the entry is missing, the old set stays.
     * Exceptions are swallowed, so a failure after the clear can leave the set empty or partly
     * filled.
     */
    public static void loadAdScreens(SysDataDao sysData){
        try {
            TopicItem topicItem = sysData.findBySysId("ad_show");
            if (topicItem!=null){
                // Cleared before refilling so that a screen dropped from the config loses its ads.
                hashTable_AdScreenId.clear();
                String configStr = topicItem.sysValue;
                String[] screenIdArray = configStr.split(",");
                String screenId2;
                for (int i = 0; i < screenIdArray.length; i++) {
                    screenId2 = screenIdArray[i].trim();
                    if (!screenId2.equals(""))
                        isPutAdScreenId(hashTable_AdScreenId, screenId2, "");
                }
            }
        } catch (Exception ex){}
    }

    /**
     * Stores the "adview_delay" value, in milliseconds, in AppConstants.adViewDelay, which
     * isAdRefreshDue reads as the delay; a non-numeric value is ignored and the old delay stays.
     */
    public static void loadAdViewDelay(SysDataDao sysData){
        try {
            //: load from app config
            TopicItem topicItem = sysData.findBySysId("adview_delay");
            if (topicItem!=null){
                AppConstants.adViewDelay = Integer.valueOf(topicItem.sysValue).intValue();
                Log.d("mydebug", String.valueOf(AppConstants.adViewDelay));
            }
        } catch (Exception ex){}
    }

    /**
     * Start of the current delay window; onAdEvent resets it to now whenever no refresh is due.
     */
    public static Calendar last_time = Calendar.getInstance();
    /**
     * Ensures only the first isAdRefreshDue call in the process back-dates last_time.
     */
    public static boolean isFirstEvent = true;
    /**
     * True once at least the delay in milliseconds has passed since last_time; last_time is reset
     * in onAdEvent, not here.
     */
    public static boolean isAdRefreshDue(AppCompatActivity act)
    {
        boolean retVal = false;
        try {
            // first call: move the last time back by the delay so the event fires at once
            if (isFirstEvent) {
                isFirstEvent = false;
                // The millisecond delay becomes whole seconds by integer division: 30000 moves the
                // time back 30 seconds, so the first call is due at once. 1500 moves it back only
                // 1 second, so the first call is not yet due, and a delay under 1000 moves it by
                // 0.
                last_time.add(Calendar.SECOND, -1*AppConstants.adViewDelay/millisPerSecond);
            }

            Calendar now = Calendar.getInstance();
            if ((now.getTimeInMillis() - last_time.getTimeInMillis()) >= AppConstants.adViewDelay){
                retVal = true;
            }
        } catch (Exception ex){
            retVal = false;
        }
        return retVal;
    }

    /**
     * Hashes the platform-default-charset bytes of input and writes each of the 16 digest bytes as
     * two lowercase hex digits, giving 32 characters; a null input is caught and gives "".
     */
    public static String md5(String input)
    {
        try {
            String retVal = "";
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update( input.getBytes() );
            byte[] result = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                // The & 0xff maps a negative byte such as -1 to 255, so toHexString gives "ff"
                // rather than "ffffffff"; the loop pads 0x0a to "0a".
                String plus = Integer.toHexString(((int) result[i]) & 0xff);
                while (plus.length() < 2) {
                    plus = "0" + plus;
                }
                sb.append(plus);
            }
            retVal = sb.toString();
            return retVal;
        } catch (Exception ex) {return "";}
    }
    public static String getAndroid_Id(Context context) {
        String retVal = "";
        try {
            retVal = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex){
            retVal = "";
        }
        return retVal;
    }
    /**
     * Upper-cased MD5 hex of the Android ID; when the ID lookup yields null, md5 fails internally
     * and this returns "".
     */
    public static String getDeviceId(Context context){
        String retVal = "";
        try {
            String deviceId = getAndroid_Id(context);
            retVal = md5(deviceId).toUpperCase();
        } catch (Exception ex){
            retVal = "";
        }
        return retVal;
    }
    /**
     * Counts load and close events, collapses the view when limits or screen filter forbid ads,
     * and restarts the delay timer unless a refresh is due.
     */
    public static void onAdEvent(AppCompatActivity act, boolean refreshDue, String eventName){
        try {
            AdView mAdView = act.findViewById(R.id.adView);
            // Only these two names are counted; any other event still rechecks the limits and the
            // timer.
            switch (eventName)
            {
                case "onAdLoaded":
                    //: 眼睛可見的廣告次數
                    ad_loaded_counter = ad_loaded_counter + 1;
                    break;
                case "onAdClosed":
                    ad_closed_counter = ad_closed_counter + 1;
                    break;
            }
            // Checked after counting, so the event that reaches a limit also collapses the view.
            if (!canShowAd(act, mAdView))
            {
                hideAdView(mAdView);
            }
            // Resetting only when no refresh is due keeps the window open, so once isAdRefreshDue
            // is true it stays true until an event arrives with refreshDue false.
            if (!refreshDue)
                last_time = Calendar.getInstance();

            Log.d("mydebug", eventName + " - " + String.valueOf(ad_loaded_counter));
            // Runs even after hideAdView, so a due refresh sets a collapsed view back to VISIBLE,
            // though its height stays 0.
            mAdView.setVisibility(refreshDue? AdView.VISIBLE : AdView.INVISIBLE);
        } catch (Exception ex){}
    }

    public static String formatTimestamp(String dateSeparator)
    {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy"+dateSeparator+"MM"+dateSeparator+"dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String retVal = formatter.format(curDate);
        return retVal;
    }
    /**
     * Seventeen digits from year to millisecond; a null date throws, the stack trace is printed,
     * and null is returned.
     */
    public static String formatCompactTimestamp(Date date) {
        String retVal = null;
        try {
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            retVal = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public static String stripHtml(String srcText){
        Spanned spanned = Html.fromHtml(srcText);
        return spanned.toString();
    }

    /**
     * Returns the text from the first tokenFrom up to the next tokenTo, trimmed, with tokenFrom
     * kept: "x<b>hi</b>" with "<b>" and "</b>" gives "<b>hi". The result is "" when either token
     * is missing or an argument is null.
     */
    public static String extractString(String srcText, String tokenFrom, String tokenTo){
        String retVal = "";
        try {
            int index_txtStart = srcText.indexOf(tokenFrom);
            if (index_txtStart >= 0){
                String txt2 = srcText.substring(index_txtStart);
                int index_txtEnd = txt2.indexOf(tokenTo);
                if (index_txtEnd >= 0){
                    retVal = txt2.substring(0, txt2.indexOf(tokenTo)).trim();
                }
            }
        } catch (Exception ex){}
        return retVal;
    }

    /**
     * Appends "&hl=" plus the code from getHlCode to sourceUrl, so sourceUrl is expected to carry
     * a query already. It cuts out the first div whose jsname is "sngebd", and stripHtml then
     * removes the kept opening tag. Any failure gives "".
     */
    public static String fetchHtmlSnippet(String sourceUrl){
        try {
            String htmlString = HttpFetcher.fetchPage(sourceUrl + "&hl=" + getHlCode(languageCode), "utf-8");
            return stripHtml(extractString(htmlString, "<div jsname=\"sngebd\">", "</div>")).trim();
        } catch (Exception ex){
            return "";
        }
    }

    /**
     * False once any of the three counters reaches its limit. When the screen set is not empty,
     * the activity must also be in it; an empty set allows every screen. An exception yields true.
     */
    public static boolean canShowAd(AppCompatActivity act, AdView adView)
    {
        boolean retVal = false;
        try {
            boolean needShow = true;
            if ((ad_opened_counter >= AppConstants.adOpenedLimit) ||
                    (ad_loaded_counter >= AppConstants.adLoadedLimit) ||
                    (ad_closed_counter >= AppConstants.adClosedLimit))
            {
                needShow = false;
            }

            // getLocalClassName drops the app package prefix, so ids in "ad_show" must use that
            // relative form.
            String screenId = act.getLocalClassName();

            if (AdHelper.hashTable_AdScreenId.size() != 0)
            {
                retVal = AdHelper.hashTable_AdScreenId.containsKey(screenId) && needShow ? true : false;
            } else
                retVal = needShow;
        } catch (Exception ex){
            retVal = true;
        }
        return retVal;
    }

    public static boolean isEmptyEntry(com.google.firebase.database.DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() == null)
            return true;
        else
            return false;
    }

    /**
     * Reads the child's value through toString, so a number comes back as its text; a missing
     * child or any exception gives "".
     */
    public static String getValue(com.google.firebase.database.DataSnapshot dataSnapshot, String keyName) {
        String retVal = "";
        try {
            if (!isEmptyEntry(dataSnapshot.child(keyName)))
            {
                retVal = dataSnapshot.child(keyName).getValue().toString();
            }
        } catch (Exception ex){
            retVal = "";
        }
        return retVal;

    }

    /**
     * Builds a TopicItem from the children sys_id, sys_value and update_time. It returns null when
     * sys_id or update_time is empty, while an empty sys_value is accepted.
     */
    public static TopicItem readConfigEntry(com.google.firebase.database.DataSnapshot dataSnapshot){
        try {
            TopicItem dataItem = new TopicItem();
            dataItem.sysId = getValue(dataSnapshot, "sys_id");
            dataItem.sysValue = getValue(dataSnapshot, "sys_value");
            dataItem.updateTime = getValue(dataSnapshot, "update_time");

            if (dataItem.sysId.equalsIgnoreCase("") || dataItem.updateTime.equalsIgnoreCase("")) {
                dataItem = null;
            }
            return dataItem;
        } catch (Exception ex){
            return null;
        }
    }

    /**
     * True only for an active network that is connected and reports itself available; a null
     * manager or no active network gives false.
     */
    public static boolean isNetworkAvailable(ConnectivityManager cm)
    {
        boolean retVal = false;
        try {
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();  // 主要用來取得網路資訊
                if (networkInfo != null && networkInfo.isConnected()) {
                    retVal = networkInfo.isAvailable(); // 網路是否可使用
                    Log.d("Global", "[目前連線方式]" + networkInfo.getTypeName());
                    Log.d("Global", "[目前連線狀態]" + networkInfo.getState());
                    Log.d("Global", "[目前網路是否可使用]" + networkInfo.isAvailable());
                    Log.d("Global", "[網路是否已連接]" + networkInfo.isConnected());
                    Log.d("Global", "[網路是否已連接 或 連線中]" + networkInfo.isConnectedOrConnecting());
                    Log.d("Global", "[網路目前是否有問題 ]" + networkInfo.isFailover());
                    Log.d("Global", "[網路目前是否在漫遊中]" + networkInfo.isRoaming());
                } else
                    retVal = false;
            }
        } catch (Exception ex){
            retVal = false;
        }
        return retVal;
    }

    /**
     * The size bits are compared as numbers, so both LARGE and XLARGE count as a tablet.
     */
    public static boolean isTablet(Context context){
        boolean retVal = false;
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            retVal = true;
        } else {
            retVal = false;
        }
        return retVal;
    }

    /**
     * True when the value from getDeviceId equals AppConstants.hashSalt, ignoring case.
     */
    public static boolean isSupportedFlavor(Context context) {
        boolean retVal = false;
        try {
            String androidId = getDeviceId(context);
            if ((androidId.equalsIgnoreCase(AppConstants.hashSalt))) {
                retVal = true;
            } else {
                retVal = false;
            }
        } catch (Exception ex){
            retVal = false;
        }

        return retVal;
    }

    /**
     * Sets the height to 0, disables and hides the view, then clears its children and calls
     * destroy. Errors such as a null view or missing layout params are swallowed.
     */
    public static void hideAdView(AdView adView) {
        try {
            ViewGroup.LayoutParams params = adView.getLayoutParams();
            params.height = 0;
            adView.setLayoutParams(params);

            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
            adView.removeAllViews();
            adView.destroy();
        } catch (Exception ex){}
    }


    public static String getVersionName(AppCompatActivity act) {
        String retVal = "";
        try {
            PackageInfo pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            retVal = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            retVal = "";
        }
        return retVal;
    }

    /**
     * Divisor that isAdRefreshDue uses to turn the millisecond delay into seconds.
     */
    public static int millisPerSecond = 1000;

    /**
     * Keeps the text from "<body" to "</body>" and takes the last x.y.z number that sits directly
     * between > and <: ">1.2.3<" followed by ">1.2.10<" gives "1.2.10". No match or any failure
     * gives "".
     */
    public static String parseLatestVersion(String sourceUrl){
        String retVal = "";
        try {
            String htmlString = HttpFetcher.fetchPage(sourceUrl ,"utf-8");
            String screenText = AdHelper.extractString(htmlString, "<body", "</body>");

            // version number like 1.2.3 between tags; the last match is kept
            String dotOrNumberPattern = ">(\\d+\\.\\d+\\.\\d+)<";
            // The digits-only pattern has no ^ or $, so these two flags do not change what it
            // matches.
            Pattern pattern = Pattern.compile(dotOrNumberPattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(screenText);
            String result = "";
            while (matcher.find()) {
                result = matcher.group(1).trim();
            }
            // A match longer than 10 chars is not taken as a version.
            if (result.length() > 10){
                //: HTML FORMAT ERROR
            } else {
                retVal = result.trim();
            }
        } catch (Exception ex){
            retVal = "";
        }
        return retVal;
    }

}
