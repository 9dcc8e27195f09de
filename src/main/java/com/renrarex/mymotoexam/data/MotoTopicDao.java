package com.renrarex.mymotoexam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** 【題目章節資料存取物件】
 *  資料表：MOTO_TOPIC
 *  題目章節工具類別，
 *  提供以各物件屬性為查詢條件的查詢方法，
 *  並提供相關 CRUD 方法。
 *
 *   工具類別
 *   ItemInfo				章節項目主要資料.
 *   MotoTopicDao					題目章節資料存取物件.
 * */

public class MotoTopicDao {
    // 資料庫物件
    private SQLiteDatabase db;
    /**
     * 建構子
     * 以 DatabaseHelper.getDatabase() 取得的資料庫物件為初值。
     * @param context Context, 環境物件.
     */
    public MotoTopicDao(Context context){
        // 取得資料庫物件
        db = DatabaseHelper.getDatabase(context);
    }

    /** 以章節代碼刪除資料.
     * @param topicId String, 章節代碼
     * @return boolean, 是否有成功刪除資料.
     */
    public boolean deleteByTopicId( String topicId) {
        // 刪除條件，以下列此條件為主
        String where = "topic_id=?";
        // 刪除指定編號資料
        return db.delete("moto_topic", where, new String[]{String.valueOf(topicId)}) > 0;
    }

    /** 以章節代碼取得單筆章節資料,
     * @param topicId String, 章節代碼
     * @return ItemInfo, 首頁章節項目資料. (查無資料傳回 null)
     */
    public ItemInfo findByTopicId(String topicId) {
        // Stays null when no topic matches.
        ItemInfo record = null;
        // 查詢條件
        String where = "topic_id=?";
        // 查詢資料表
        Cursor cursor = db.query("moto_topic", null, where, new String[]{String.valueOf(topicId)}, null, null, null, null);

        // 讀取符合條件資料列
        if (cursor.moveToFirst()) {
            // Only the first matching row is mapped.
            record = fromCursor(cursor);
        }
        cursor.close();
        // 傳回資料物件
        return record;
    }

    /** 取得章節資料表中所有資料清單, 依章節順序排序.
     * @return List of ItemInfo, 首頁章節項目資料清單.
     */
    public List<ItemInfo> findAll() {
        // Topics are ordered by topic_order for display.
        List<ItemInfo> entities = new ArrayList<ItemInfo>();
        // 查詢資料表
        Cursor cursor = db.query("moto_topic", null, null, null, null, null, "topic_order", null);

        // 逐筆讀取資料存入清單中
        while (cursor.moveToNext()) {
            // Each row is mapped through fromCursor.
            ItemInfo entity = fromCursor(cursor);
            entities.add(entity);
        }
        cursor.close();
        // 傳回清單物件
        return entities;
    }

    /** 取得題庫章節數
     * @return int, 章節數.
     */
    public int count() {
        // 查詢資料表
        String sql = "SELECT COUNT(*) FROM moto_topic";
        // COUNT(*) always returns one row, so total is set whenever the query succeeds.
        Cursor cursor = db.rawQuery(sql, null);

        // Stays 0 only if no row is returned.
        int total = 0;
        // 讀取符合條件資料列
        if (cursor.moveToNext()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /** 依 cursor 內容，建立物件.
     * @param cursor Cursor, DB 查詢資料集.
     * @return ItemInfo, 資料列物件.
     */
    public ItemInfo fromCursor(Cursor cursor) {
        // 建立物件變數 (註：Java 採參考型別)
        ItemInfo record = new ItemInfo();
        // 欄位內容
        record.setTopicId(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"topic_id")));     	//  0, 章節代碼
        // topic_name is held in the url field; insert and update read it back from there.
        record.setTopicName(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"topic_name")));   	//  1,	章節名稱
        // topic_order is kept in count and drives findAll's sort.
        record.setTopicOrder(cursor.getInt(DatabaseHelper.findColumnIndex(cursor,"topic_order")));     	//  2, 章節順序
        // update leaves this column untouched, so it keeps the insert time.
        record.setUpdateTime(cursor.getString(DatabaseHelper.findColumnIndex(cursor,"update_time")));    //  3, 更新時間
        // 傳回章節項目物件
        return record;
    }

    /** 新增資料表中單筆資料.
     * @param entity ItemInfo, 首頁章節項目物件.
     * @return ItemInfo, 首頁章節項目物件.
     */
    public ItemInfo insert(ItemInfo entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // 章節代碼 topic_id
        values.put("topic_id", entity.getTopicId());
        // 章節名稱 topic_name
        values.put("topic_name", entity.getTopicName());
        // 章節順序 topic_order
        values.put("topic_order", entity.getTopicOrder());
        // 更新時間 update_time
        values.put("update_time", entity.getUpdateTime());
        // The insert result is ignored.
        db.insert("moto_topic", null, values);
        // Returns the same entity that was passed in.
        return entity;
    }

    /** 更新資料表中單筆資料 (不更新 update_time).
     * @param entity ItemInfo, 首頁章節項目物件.
     * @return boolean, 是否有成功更新資料.
     */
    public boolean update(ItemInfo entity) {
        // 建立資料欄位清單物件
        ContentValues values = new ContentValues();
        // 章節代碼 topic_id
        values.put("topic_id", entity.getTopicId());
        // 章節名稱 topic_name
        values.put("topic_name", entity.getTopicName());
        // 章節順序 topic_order
        values.put("topic_order", entity.getTopicOrder());
        // 更新條件，以下列此條件為主
        String where = "topic_id=?";
        // 更新指定編號資料
        return db.update("moto_topic", values, where, new String[]{String.valueOf(entity.getTopicId())}) > 0;
    }
}
