/*
 * Holds the shared Traditional Chinese UI texts: the app title, login and dialog button labels,
 * delete and update prompts, a network error, short weekday names and the about text. The fields
 * are public static and not final, so any code can replace them at runtime. termsText is built
 * once, when the class loads, by concatenating AppConstants.storeUrl into it.
 */
package com.renrarex.mymotoexam.data;

//: CONSTANTS
public class Strings {

    public static String appTitle = "機車駕照好好考";
    public static String loginLabel = "登入";
    public static String logoutLabel = "登出";
    public static String messageLabel = "訊息";
    public static String confirmLabel = "確定";
    public static String cancelLabel = "取消";

    public static String confirmDeleteMessage = "確認刪除?";
    public static String confirmDeleteAllMessage = "確認全部刪除?";
    public static String deletedMessage = "資料已刪除!";
    public static String currentVersionLabel = "目前版本:";
    public static String latestVersionLabel = "最新版本:";
    public static String updateMessage = "APP有新版,是否立即更新?";
    public static String networkErrorMessage = "網路無法連線,請檢查是否已開啟!";

    /**
     * Sunday sits at index 0 and Saturday at index 6, the order of Calendar.DAY_OF_WEEK minus 1.
     */
    public static String[] weekdayNames = new String[]{"週日","週一","週二","週三","週四","週五","週六"};

    //: 關於APP
    public static String termsText = "-2021年04月交通部公路總局最新版機車筆試題庫\n-簡單易用好好考\n-大字型/大按鈕/大圖片顯示\n-模擬考試可直接跳任意題\n-模擬考試用顏色區分已答題否\n-模擬考試可儲存測驗記錄\n-考試記錄可自行維護\n-考試倒數記時功能(半小時)\n-模擬實際考試介面\n-提供標記功能,標記重要之題目\n-易錯殺手題\n-可複習測驗錯最多次前50題\n-最新版情境題共120題\n\n最新版本請到[Google Play商店]下載,以確保功能正常.\n最新版 " + AppConstants.storeUrl + "\n\n資料來源\n-交通部公路總局,正確資料以官方所公告之資料為準.\n\n免責聲明\n-此APP所顯示的資料是由標示為資料來源的第三方提供，所以APP無法擔保其準確性。\n\n-此APP明確聲明，無法對任何資料之即時性、準確性、充分性、有效性或完整性負責，並且無法對此等資料的任何錯誤、遺漏、缺失、延誤、中斷或出於對資料的信賴而採取的任何行動承擔責任。\n\n-若您因使用APP提供的資料而導致任何相關損失，APP及任何資料供應商均無法為此承擔責任。\n\n-此APP不代表政府實體\n";

    public static String privacyPolicyLabel = "隱私權政策";
    public static String privacyPolicyTitle = "隱私權政策";
}
