/*
 * Reads two bundled JSON assets into Hashtables keyed by id. loadExams turns each entry of the
 * moto_exam array into a SysRecord keyed by mid, and loadTopics turns each entry of moto_topic
 * into an ItemInfo keyed by topic_id. Both read the whole asset into memory, parse it with
 * org.json, and return null when the file, the JSON or any required field fails.
 */
package com.renrarex.mymotoexam.data;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonLoader {
	
	public static Hashtable loadExams(Context context) {
		Hashtable mExams = null;
		try {
			mExams = new Hashtable();
			InputStream is = context.getAssets().open("moto_exam.json");
			// The asset size comes from available(), and one read fills the buffer before the
			// bytes are decoded as UTF-8.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			String json = new String(buffer, "UTF-8");
			JSONObject obj = new JSONObject(json);
			JSONArray parts = obj.getJSONArray("moto_exam");
			for (int i=0; i<parts.length(); i++) {
				JSONObject part = parts.getJSONObject(i);
				if (part != null) {
					// getString and getInt throw on a missing key, and getInt throws on a
					// non-numeric value; either aborts the whole load with null rather than giving
					// a partial table.
					String mid = part.getString("mid");
					String topic = part.getString("topic");
					int no = part.getInt("no");
					String a1 = part.getString("a1");
					String q1 = part.getString("q1");
					String s1 = part.getString("s1");
					String s2 = part.getString("s2");
					String s3 = part.getString("s3");
					String type_id = part.getString("type_id");
					String image1 = part.getString("image1");
					String analysis = part.getString("analysis");
					String killer = part.getString("killer");
					String update_time = part.getString("update_time");

					SysRecord rp = new SysRecord();
					rp.setQuestionId(mid);
					rp.setCategory(topic);
					rp.setNumber(no);
					rp.setAnswer(a1);
					rp.setQuestion(q1);
					rp.setOption1(s1);
					rp.setOption2(s2);
					rp.setOption3(s3);
					rp.setTypeId(type_id);
					rp.setImageName(image1);
					rp.setAnalysis(analysis);
					rp.setKiller(killer);
					rp.setUpdateTime(update_time);
					// A repeated mid replaces the earlier record, so the last entry with that id
					// is kept.
					mExams.put(mid, rp);
				}
			}
		} catch (Exception e) {
			Log.d("Sync_Moto_Exam", String.valueOf(e.getMessage()));
			// On failure the method returns null rather than an empty table, so callers must check
			// for null.
			return null;
		}
        return mExams;
	}
	
	public static Hashtable loadTopics(Context context) {
		Hashtable mTopics = null;
		try {
			mTopics = new Hashtable();
			InputStream is = context.getAssets().open("moto_topic.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			
			String json = new String(buffer, "UTF-8");
			JSONObject obj = new JSONObject(json);
			JSONArray parts = obj.getJSONArray("moto_topic");
			for (int i=0; i<parts.length(); i++) {
				JSONObject part = parts.getJSONObject(i);
				if (part != null) {
					String topic_id = part.getString("topic_id");
					String topic_name = part.getString("topic_name");
					int topic_order = part.getInt("topic_order");
					String update_time = part.getString("update_time");

					ItemInfo rp = new ItemInfo();
					rp.setTopicId(topic_id);
					rp.setTopicName(topic_name);
					rp.setTopicOrder(topic_order);
					rp.setUpdateTime(update_time);
					// As in loadExams, a repeated topic_id keeps only the last entry.
					mTopics.put(topic_id, rp);
				}
			}
		} catch (Exception e) {
			Log.d("Sync_Moto_Topic", String.valueOf(e.getMessage()));
			return null;
		}
        return mTopics;
	}
}
