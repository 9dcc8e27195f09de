package com.renrarex.mymotoexam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** 【作答紀錄明細資料存取物件】
 *  資料表：LOG_DETAIL
 *  使用者紀錄資料存取工具類別，
 *  提供以各物件屬性為查詢條件的查詢方法，
 *  並提供相關 CRUD 方法。
 *
 *   工具類別
 *   NoteItem					使用者紀錄物件.
 *   LogDetailDao					使用者紀錄資料存取物件.
 * */
public class LogDetailDao {
    // 資料庫物件
    private SQLiteDatabase db;

    /**
     * 建構子
     * 以 DatabaseHelper.getDatabase() 取得的資料庫物件為初值。
     * @param context Context, 環境物件.
     */
    public LogDetailDao(Context context){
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
        return db.delete("log_detail", where, new String[]{String.valueOf(logId)}) > 0;
    }

    /** 刪除資料表所有資料.
     * @return boolean, 是否有成功刪除資料.
     */
    public boolean deleteAll() {
        // 刪除條件，以下列此條件為主
        String where = null;
        // 刪除指定編號資料
        return db.delete("log_detail", where, null) > 0;
    }

    /** 以摘要代碼取得紀錄明細資料清單.
     * @param logId String, 摘要代碼
     * @return List of NoteItem, 使用者紀錄清單.
     */
    public List<NoteItem> findByLogId(String logId) {
        // Returns an empty list, never null, when no row matches.
        List<NoteItem> entities = new ArrayList<NoteItem>();
        // 查詢條件
        String where = "log_id=?";
        // 查詢資料表
        Cursor cursor = db.query("log_detail", null, where, new String[]{String.valueOf(logId)}, null, null, "log_no", null);

        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            NoteItem entity = fromCursor(cursor);
            entities.add(entity);
        }
        // The cursor must be closed after the loop; fromCursor throwing would leave it open.
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 查詢紀錄筆數最多的前幾個 mid 清單.
     * @param topCount int, 前幾名.
     * @return List of String, 題目代碼清單.
     */
    public List<String> listTopMids(int topCount) {
        List<String> entities = new ArrayList<String>();
        // Rows with equal counts come back in no fixed order, so ties at the cutoff can vary
        // between calls.
        String sql = "SELECT mid,count(*) as ct FROM log_detail GROUP BY mid ORDER BY count(*) desc";
        Cursor cursor = db.rawQuery(sql, null);

        // A topCount of 0 or less still adds one row, because the check runs after the add.
        int itemCount = 0;
        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            entities.add(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"mid")));
            itemCount ++;
            // Stops reading once topCount rows have been collected; the query itself is not
            // limited.
            if (itemCount >= topCount) break;
        }
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 依 cursor 內容，建立物件.
     * @param cursor Cursor, DB 查詢資料集.
     * @return NoteItem, 資料列物件.
     */
    public NoteItem fromCursor(Cursor cursor) {
        // 建立物件變數 (註：Java 採參考型別)
        NoteItem record = new NoteItem();
        // 欄位內容
        record.setLogId(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"log_id")));       		// 0, 摘要代碼
        // Field names on NoteItem do not match the columns; this mapping and insert must stay in
        // step.
        record.setMid(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"mid")));     		// 1, 題目代碼
        // log_no is read as int, and findByLogId orders rows by this column.
        record.setLogNo(cursor.getInt(DatabaseHelper.findColumnIndex(cursor,"log_no")));       		// 2, 筆數序號
        record.setUserAnswer(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"ans_user")));      	// 3, 使用者答案
        record.setMemo(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"memo")));    			// 4, 備註內容值
        record.setUpdateTime(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"update_time")));    	// 5, 記錄時間
        // 傳回資料列物件
        return record;
    }

    /** 新增資料表中單筆資料.
     * @param entity NoteItem, 使用者紀錄物件.
     * @return NoteItem, 使用者紀錄物件.
     */
    public NoteItem insert(NoteItem entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // Each put here mirrors a read in fromCursor; change both together.
        values.put("log_id", entity.getLogId());           // 0, 摘要代碼
        values.put("mid", entity.getMid());                // 1, 題目代碼
        values.put("log_no", entity.getLogNo());           // 2, 筆數序號
        values.put("ans_user", entity.getUserAnswer());    // 3, 使用者答案
        values.put("memo", entity.getMemo());              // 4, 備註內容值
        values.put("update_time", entity.getUpdateTime()); // 5, 記錄時間
        // The insert result is ignored, so a failed insert still returns the entity unchanged.
        db.insert("log_detail", null, values);
        return entity;
    }
}
