package com.renrarex.mymotoexam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** 【綜合資料表資料存取物件】
 *  資料表 SYS_DATA
 *  系統資料存取工具類別
 *  提供以系統項目代碼為查詢條件的查詢方法 (不分大小寫)。
 *   工具類別
 *   TopicItem					系統資料項目物件.
 *   SysDataDao						系統資料存取物件.
 * */
public class SysDataDao {
    // 資料庫物件
    private SQLiteDatabase db;
    /**
     * 建構子
     * 以 DatabaseHelper.getDatabase() 取得的資料庫物件為初值。
     * @param context Context, 環境物件.
     */
    public SysDataDao(Context context){
        // 取得資料庫物件
        db = DatabaseHelper.getDatabase(context);
    }

    /** 以系統項目代碼取得系統資料.
     * @param sysId String, 系統項目代碼. (不分大小寫)
     * @return TopicItem, 系統資料項目物件. (查無資料傳回 null)
     */
    public TopicItem findBySysId(String sysId) {
        // Stays null when no row matches.
        TopicItem record = null;
        // 查詢條件
        String where = "upper(sys_id)=?";
        // 查詢資料表
        Cursor cursor = db.query("sys_data", null, where, new String[]{sysId.toUpperCase()}, null, null, null, null);

        // 讀取符合條件資料列
        if (cursor.moveToFirst()) {
            // Only the first row is used if several ids differ only in case.
            record = fromCursor(cursor);
        }
        cursor.close();
        // 傳回資料物件
        return record;
    }

    /** 依 cursor 內容，建立物件.
     * @param cursor Cursor, DB 查詢資料集.
     * @return TopicItem, 系統資料項目物件.
     */
    public TopicItem fromCursor(Cursor cursor) {
        // 建立物件變數 (註：Java 採參考型別)
        TopicItem record = new TopicItem();
        // 欄位內容
        record.setSysId(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"sys_id")));     	//  0, 系統項目代碼
        record.setSysValue(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"sys_value")));	//  1, 對應值
        record.setUpdateTime(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"update_time")));    //  2, 更新時間
        // 傳回系統資料項目物件
        return record;
    }

    /** 新增資料表中單筆資料.
     * @param entity TopicItem, 系統資料項目物件.
     * @return TopicItem, 系統資料項目物件.
     */
    public TopicItem insert(TopicItem entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // 系統項目代碼 (存為大寫)
        values.put("sys_id", entity.getSysId().toUpperCase());
        // 對應值
        values.put("sys_value", entity.getSysValue());
        // 更新時間
        values.put("update_time", entity.getUpdateTime());
        // sys_id is stored uppercased so upper(sys_id) lookups match it.
        db.insert("sys_data", null, values);
        return entity;
    }

    /** 以 findBySysId 判斷資料是否存在，不存在則 insert，存在則 update.
     * @param entity TopicItem, 系統資料項目物件.
     */
    public void save(TopicItem entity) {
        // Lookup is case-insensitive, so ids differing only in case count as the same record.
        TopicItem existRecord = findBySysId(entity.getSysId());
        // The check and the write are separate statements with no transaction around them.
        if (existRecord == null) {
            insert(entity);
        } else {
            // Updates every row whose uppercased id matches.
            update(entity);
        }
    }

    /** 更新資料表中單筆資料.
     * @param entity TopicItem, 系統資料項目物件.
     * @return boolean, 是否有成功更新資料.
     */
    public boolean update(TopicItem entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // 系統項目代碼 (存為大寫)
        values.put("sys_id", entity.getSysId().toUpperCase());
        // 對應值
        values.put("sys_value", entity.getSysValue());
        // 更新時間
        values.put("update_time", entity.getUpdateTime());
        // 更新條件，以下列此條件為主
        String where = "upper(sys_id)=?";
        // 更新指定編號資料
        return db.update("sys_data", values, where, new String[]{entity.getSysId().toUpperCase()}) > 0;
    }
}
