package com.renrarex.mymotoexam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** 【摘要紀錄資料存取物件】
 *  資料表：LOG_MAIN
 *  使用者紀錄資料存取工具類別，
 *  提供以各物件屬性為查詢條件的查詢方法，
 *  並提供相關 CRUD 方法。
 *
 *   工具類別
 *   ScoredItem					積分項目類別.
 *   LogMainDao						摘要紀錄資料存取物件.
 * */

public class LogMainDao {
    // 資料庫物件
    private SQLiteDatabase db;
    /**
     * 建構子
     * 以 DatabaseHelper.getDatabase() 取得的資料庫物件為初值。
     * @param context Context, 環境物件.
     */
    public LogMainDao(Context context){
        // 取得資料庫物件
        db = DatabaseHelper.getDatabase(context);
    }

    /** 以摘要代碼刪除資料.
     * @param logId String, 摘要代碼
     * @return boolean, 是否有成功刪除資料.
     */
    public boolean deleteByLogId( String logId) {
        // 刪除條件，以下列此條件為主
        String where = "log_id=?";
        // 刪除指定編號資料
        return db.delete("log_main", where, new String[]{String.valueOf(logId)}) > 0;
    }

    /** 刪除資料表所有資料.
     * @return boolean, 是否有成功刪除資料.
     */
    public boolean deleteAll() {
        // 刪除條件，以下列此條件為主
        String where = null;
        // 刪除指定編號資料
        return db.delete("log_main", where, null) > 0;
    }

    /** 取得摘要紀錄資料表中所有資料清單.
     * @return List of ScoredItem, 摘要紀錄清單.
     */
    public List<ScoredItem> findAll() {
        // Ordered by log_id as the column's text or number order, not by exam time.
        List<ScoredItem> entities = new ArrayList<ScoredItem>();
        // 查詢資料表
        Cursor cursor = db.query("log_main", null, null, null, null, null, "log_id", null);

        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            // Each row is mapped through fromCursor, which reads columns by name, so column order
            // does not matter.
            ScoredItem entity = fromCursor(cursor);
            entities.add(entity);
        }
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 依 cursor 內容，建立物件.
     * @param cursor Cursor, DB 查詢資料集.
     * @return ScoredItem, 積分物件.
     */
    public ScoredItem fromCursor(Cursor cursor) {
        // 建立物件變數 (註：Java 採參考型別)
        ScoredItem record = new ScoredItem();
        // 欄位內容
        record.setLogId(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"log_id")));       		// 0, 摘要代碼
        record.setExamTime(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"exam_time")));     		// 1, 考試時間
        record.setScore(cursor.getInt(DatabaseHelper.findColumnIndex(cursor,"score")));       		// 2, 得分
        record.setUpdateTime(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"update_time")));    	// 3, 記錄時間
        // 傳回資料列物件
        return record;
    }

    /** 新增資料表中單筆資料.
     * @param entity ScoredItem, 摘要紀錄物件.
     * @return ScoredItem, 摘要紀錄物件.
     */
    public ScoredItem insert(ScoredItem entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // These puts mirror fromCursor's mapping; a mismatch would swap columns on round trip.
        values.put("log_id", entity.getLogId());           // 0, 摘要代碼
        values.put("exam_time", entity.getExamTime());     // 1, 考試時間
        values.put("score", entity.getScore());            // 2, 得分
        values.put("update_time", entity.getUpdateTime()); // 3, 記錄時間
        // Insert failures return -1 silently here and the entity is still returned.
        db.insert("log_main", null, values);
        return entity;
    }
}
