package com.renrarex.mymotoexam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** 【使用者標記資料存取物件】
 *  資料表 USER_MARK
 *  使用者標記工具類別，
 *  提供以各物件屬性為查詢條件的查詢方法，
 *  並提供相關 CRUD 方法。
 *
 *   工具類別
 *   KeyValuePair					使用者標記物件
 *   UserMarkDao						使用者標記資料存取物件.
 * */
public class UserMarkDao {
    // 資料庫物件
    private SQLiteDatabase db;
    /**
     * 建構子
     * 以 DatabaseHelper.getDatabase() 取得的資料庫物件為初值。
     * @param context Context, 環境物件.
     */
    public UserMarkDao(Context context){
        // 取得資料庫物件
        db = DatabaseHelper.getDatabase(context);
    }

    /** 以題目代碼刪除資料.
     * @param mid String, 題目代碼
     * @return boolean, 是否有成功刪除資料.
     */
    public boolean deleteByMid( String mid) {
        // 刪除條件，以下列此條件為主
        String where = "mid=?";
        // 刪除指定編號資料
        return db.delete("user_mark", where, new String[]{String.valueOf(mid)}) > 0;
    }

    /** 以題目代碼取得單筆標記資料,
     * @param mid String, 題目代碼
     * @return KeyValuePair, 使用者標記物件. (查無資料傳回 null)
     */
    public KeyValuePair findByMid(String mid) {
        // Stays null when no mark exists for the id.
        KeyValuePair record = null;
        // 查詢條件
        String where = "mid=?";
        // 查詢資料表
        Cursor cursor = db.query("user_mark", null, where, new String[]{String.valueOf(mid)}, null, null, null, null);

        // 讀取符合條件資料列
        if (cursor.moveToFirst()) {
            // Only the first matching row is mapped.
            record = fromCursor(cursor);
        }
        cursor.close();
        // 傳回資料物件
        return record;
    }

    /** 取得使用者標記資料表中所有資料清單.
     * @return List of KeyValuePair, 使用者標記物件清單.
     */
    public List<KeyValuePair> findAll() {
        // Ordered by mid; empty, never null, when the table is empty.
        List<KeyValuePair> entities = new ArrayList<>();
        // 查詢資料表
        Cursor cursor = db.query("user_mark", null, null, null, null, null, "mid", null);

        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            // Each row is mapped through fromCursor.
            KeyValuePair entity = fromCursor(cursor);
            entities.add(entity);
        }
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 依 cursor 內容，建立物件.
     * @param cursor Cursor, DB 查詢資料集.
     * @return KeyValuePair, 使用者標記物件.
     */
    public KeyValuePair fromCursor(Cursor cursor) {
        // 建立物件變數 (註：Java 採參考型別)
        KeyValuePair record = new KeyValuePair();
        // 欄位內容
        record.setKey(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"mid")));       		// 0, 題目代碼
        // The value field holds the record time.
        record.setValue(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"update_time")));    // 1, 記錄時間
        // 傳回資料列物件
        return record;
    }

    /** 新增資料表中單筆資料.
     * @param entity KeyValuePair, 使用者標記物件.
     * @return KeyValuePair, 使用者標記物件.
     */
    public KeyValuePair insert(KeyValuePair entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // 題目代碼
        values.put("mid", entity.getKey());
        // 記錄時間
        values.put("update_time", entity.getValue());
        // The insert result is ignored.
        db.insert("user_mark", null, values);
        return entity;
    }

    /** 以 findByMid 判斷資料是否存在，不存在則 insert，存在則 update.
     * @param entity KeyValuePair, 使用者標記物件.
     */
    public void save(KeyValuePair entity) {
        // Lookup is an exact match on mid.
        KeyValuePair existRecord = findByMid(entity.getKey());
        // A null means no mark exists yet, so a new row is inserted.
        if (existRecord == null) {
            insert(entity);
        } else {
            // An existing row has its time overwritten.
            update(entity);
        }
    }

    /** 更新資料表中單筆資料.
     * @param entity KeyValuePair, 使用者標記物件.
     * @return boolean, 是否有成功更新資料.
     */
    public boolean update(KeyValuePair entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // 題目代碼
        values.put("mid", entity.getKey());
        // 記錄時間
        values.put("update_time", entity.getValue());
        // 更新條件，以下列此條件為主
        String where = "mid=?";
        // 更新指定編號資料
        return db.update("user_mark", values, where, new String[]{String.valueOf(entity.getKey())}) > 0;
    }
}
