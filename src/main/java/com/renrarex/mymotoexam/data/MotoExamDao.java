package com.renrarex.mymotoexam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for the moto_exam table; columns are mapped onto SysRecord fields by name.
 */
public class MotoExamDao {
    // 資料庫物件
    private SQLiteDatabase db;
    /**
     * 建構子
     * 以 DatabaseHelper.getDatabase() 取得的資料庫物件為初值。
     * @param context Context, 環境物件.
     */
    public MotoExamDao(Context context){
        // 取得資料庫物件
        db = DatabaseHelper.getDatabase(context);
    }

    /** 以題目代碼刪除資料.
     * @param questionId String, 題目代碼
     * @return boolean, 是否有成功刪除資料.
     */
    public boolean deleteByMid( String questionId) {
        // 刪除條件，以下列此條件為主
        String where = "mid=?";
        // 刪除指定編號資料
        return db.delete("moto_exam", where, new String[]{String.valueOf(questionId)}) > 0;
    }

    /** 以題目代碼取得單筆題目資料.
     * @param questionId String, 題目代碼
     * @return SysRecord, 機車題目檔. (查無資料傳回 null)
     */
    public SysRecord findByMid(String questionId) {
        // Stays null when no row matches the id.
        SysRecord record = null;
        // 查詢條件
        String where = "mid=?";
        // 查詢資料表
        Cursor cursor = db.query("moto_exam", null, where, new String[]{String.valueOf(questionId)}, null, null, null, null);

        // 讀取符合條件資料列
        if (cursor.moveToFirst()) {
            // Only the first matching row is used, even if mid were duplicated.
            record = fromCursor(cursor);
        }
        cursor.close();
        // 傳回資料物件
        return record;
    }

    /** 取得題庫題目資料表中所有資料清單.
     * @return List of SysRecord, 機車題目檔清單.
     */
    public List<SysRecord> findAll() {
        List<SysRecord> entities = new ArrayList<SysRecord>();
        // 查詢資料表
        Cursor cursor = db.query("moto_exam", null, null, null, null, null, "mid", null);

        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            // Rows arrive sorted by mid from the query's order-by.
            SysRecord entity = fromCursor(cursor);
            entities.add(entity);
        }
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 以 Hashtable 的鍵值為題目編號, 取得指定的機車題目檔.
     * @param questionIds Hashtable, 題目編號清單
     * @return List of SysRecord, 機車題目檔清單.
     */
    public List<SysRecord> findByMids(Hashtable questionIds) {
        List<SysRecord> entities = new ArrayList<SysRecord>();

        // 查詢指定編號資料
        Iterator iterator = questionIds.keySet().iterator();
        // Starting with 1=0 lets every key append as an OR clause; an empty table of ids matches
        // no rows.
        String where = "where 1=0 ";
        while (iterator.hasNext()) {
            // Keys are converted with String.valueOf, so non-string keys are matched by their text
            // form.
            String key = String.valueOf(iterator.next());
            where +=  "or mid=" + DatabaseUtils.sqlEscapeString(key) + " ";
        }
        // 資料查詢
        String sql = "SELECT * FROM moto_exam " + where + "ORDER BY mid";
        // 查詢資料表
        Cursor cursor = db.rawQuery(sql, null);

        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            // Results are sorted by mid regardless of the Hashtable's key order.
            SysRecord entity = fromCursor(cursor);
            entities.add(entity);
        }
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 以 killer 欄位包含的關鍵字取得題目資料清單.
     * @param killer String, 關鍵字, sql like 字串.
     * @return List of SysRecord, 機車題目檔清單.
     */
    public List<SysRecord> findByKiller(String killer) {
        // The keyword is wrapped in % for a contains match; % or _ inside it act as wildcards.
        List<SysRecord> entities = new ArrayList<SysRecord>();
        // 查詢條件
        String where = "killer like ?";
        // 查詢資料表
        Cursor cursor = db.query("moto_exam", null, where, new String[]{"%" + killer + "%"}, null, null, "mid", null);

        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            // A null killer becomes the text "null" in the pattern.
            SysRecord entity = fromCursor(cursor);
            entities.add(entity);
        }
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 以章節代碼取得題目資料清單.
     * @param topicId String, 章節代碼
     * @return List of SysRecord, 機車題目檔清單.
     */
    public List<SysRecord> findByTopic(String topicId) {
        // Matches topic exactly; the result is empty, never null, when nothing matches.
        List<SysRecord> entities = new ArrayList<SysRecord>();

        // 查詢條件
        String where = "topic=?";
        // 查詢資料表
        Cursor cursor = db.query("moto_exam", null, where, new String[]{String.valueOf(topicId)}, null, null, "mid", null);

        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            // Each row is mapped through fromCursor.
            SysRecord entity = fromCursor(cursor);
            entities.add(entity);
        }
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 依 cursor 內容，建立物件.
     * @param cursor Cursor, DB 查詢資料集.
     * @return SysRecord, 資料列物件.
     */
    public SysRecord fromCursor(Cursor cursor) {
        // 建立物件變數 (註：Java 採參考型別)
        SysRecord record = new SysRecord();
        // 題目代碼
        record.setQuestionId(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"mid")));
        // 章節名稱
        record.setCategory(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"topic")));
        // 題號
        record.setNumber(cursor.getInt(DatabaseHelper.findColumnIndex(cursor,"no")));
        // 解答
        record.setAnswer(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"a1")));
        // 題目內容
        record.setQuestion(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"q1")));
        // 選項 1 文字內容
        record.setOption1(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"s1")));
        // 選項 2 文字內容
        record.setOption2(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"s2")));
        // 選項 3 文字內容
        record.setOption3(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"s3")));
        // 題型代碼
        record.setTypeId(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"type_id")));
        // 題目圖片
        record.setImageName(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"image1")));
        // killer 關鍵字內容
        record.setKiller(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"killer")));
        // 解析內容
        record.setAnalysis(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"analysis")));
        // 更新時間
        record.setUpdateTime(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"update_time")));
        // 傳回資料列物件
        return record;
    }

    /** 新增資料表中單筆資料.
     * @param entity SysRecord, 機車題目檔物件.
     * @return SysRecord, 機車題目檔物件.
     */
    public SysRecord insert(SysRecord entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // These columns map to SysRecord fields exactly as fromCursor reads them.
        values.put("mid", entity.getQuestionId());        // 0, 題目代碼
        values.put("topic", entity.getCategory());        // 1, 章節名稱
        values.put("no", entity.getNumber());             // 2, 題號
        values.put("a1", entity.getAnswer());             // 3, 解答
        values.put("q1", entity.getQuestion());           // 4, 題目內容
        values.put("s1", entity.getOption1());            // 5, 選項 1 文字內容
        values.put("s2", entity.getOption2());            // 6, 選項 2 文字內容
        values.put("s3", entity.getOption3());            // 7, 選項 3 文字內容
        values.put("type_id", entity.typeId);             // 8, 題型代碼
        values.put("image1", entity.getImageName());      // 9, 題目圖片
        values.put("killer", entity.getKiller());         // 10, killer 關鍵字內容
        values.put("analysis", entity.getAnalysis());     // 11, 解析內容
        values.put("update_time", entity.getUpdateTime()); // 12, 更新時間
        // The insert result is ignored; the entity is returned as given.
        db.insert("moto_exam", null, values);
        return entity;
    }

    /** 更新資料表中單筆資料.
     * @param entity SysRecord, 機車題目檔物件.
     * @return boolean, 是否更新資料
     */
    public boolean update(SysRecord entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // mid is also set in values, so the row keeps the same id as the where clause.
        values.put("mid", entity.getQuestionId());        // 0, 題目代碼
        values.put("topic", entity.getCategory());        // 1, 章節名稱
        values.put("no", entity.getNumber());             // 2, 題號
        values.put("a1", entity.getAnswer());             // 3, 解答
        values.put("q1", entity.getQuestion());           // 4, 題目內容
        values.put("s1", entity.getOption1());            // 5, 選項 1 文字內容
        values.put("s2", entity.getOption2());            // 6, 選項 2 文字內容
        values.put("s3", entity.getOption3());            // 7, 選項 3 文字內容
        values.put("type_id", entity.typeId);             // 8, 題型代碼
        values.put("image1", entity.getImageName());      // 9, 題目圖片
        values.put("killer", entity.getKiller());         // 10, killer 關鍵字內容
        values.put("analysis", entity.getAnalysis());     // 11, 解析內容
        values.put("update_time", entity.getUpdateTime()); // 12, 更新時間
        // 更新條件，以下列此條件為主
        String where = "mid=?";
        // 更新指定編號資料
        return db.update("moto_exam", values, where, new String[]{String.valueOf(entity.getQuestionId())}) > 0;
    }


}
