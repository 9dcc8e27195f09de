package com.renrarex.mymotoexam.data;

/** 【系統常數類】
 *  系統常數值，提供系統常數值讀取與設定的類別。
 *
 *   工具類別
 *   AppConstants					系統常數工具類.
 * */
public class AppConstants {
    // 應用程式名
    public static String appName = "mymotoexam";
    // 應用程式內容 KEY 名
    public static String appContentKey = "APP_CONTENT";

    // SYS_DATA 資料表名
    public static String sysDataTable = "sys_data";

    /**
     * Boxed Boolean, so comparisons should use the value, not reference equality.
     */
    public static Boolean initialized = false;
    // Google Play 商店安裝的 URL
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.renrarex.mymotoexam";
    /**
     * Mutable static shared by the whole process and reset to 0 whenever the process restarts.
     */
    public static int counter = 0;

    public static String hashSalt = "8F7C4E392328CE8D972vDB0675A1BC743";

    // 廣告開啟次數上限
    public static int adOpenedLimit = 10;

    /**
     * Starts at Integer.MAX_VALUE; adding to it would overflow to a negative value.
     */
    public static int adLoadedLimit = Integer.MAX_VALUE;

    public static int adClosedLimit = Integer.MAX_VALUE;

    /**
     * Delay in milliseconds before an ad event is reported again.
     */
    public static int adViewDelay = 1036;

    // 保留日期數.
    public static int daysToKeep = 7;


    // 日期的預設顯示格式
    public static String dateFormat = "yyyy-MM-dd";
    // 日期時間的預設顯示格式
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    // 台灣時區字串：Asia/Taipei
    public static String timeZoneId = "Asia/Taipei";

    // 加密設定值 (Base64)
    public static String encryptedSettingA = "pyoC/c17nQfFpJokdUq/bA==";
    // 加密設定值 (Base64)
    public static String encryptedSettingB = "xVy2ES2hqCHxytN3NXsrO+bMaIfftCuy9i9dFZ/aCFg=";
    // 加密設定值 (Base64)
    public static String encryptedSettingC = "eKnDS4zhf9rdGgMl/Hzj0A==";

    /**
     * Primitive flag; debugFlagAlt below is boxed and can be assigned null.
     */
    public static boolean debugFlag = false;

    public static Boolean debugFlagAlt = false;
}
