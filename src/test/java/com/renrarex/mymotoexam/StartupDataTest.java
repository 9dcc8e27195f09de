/*
 * Tests the data written at first start and the version sync. First start must load 55 bundled
 * questions and 9 topics and store the app's version name as APP_VERSION. syncAppVersion must
 * write nothing while the stored version matches. When it differs, the sync must refresh rows
 * whose update_time differs from the bundle, delete rows the bundle lacks, and record the new
 * version. A separate test checks that insert and update keep a record's own typeId.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.DatabaseHelper;
import com.renrarex.mymotoexam.data.MotoExamDao;
import com.renrarex.mymotoexam.data.SysDataDao;
import com.renrarex.mymotoexam.data.SysRecord;

import org.junit.Test;

public class StartupDataTest extends AppTestBase {

    @Test
    public void firstStartLoadsBundledQuestionsAndTopics() {
        MainActivity main = startMain();
        assertEquals(55, count("select count(*) from moto_exam"));
        assertEquals(9, count("select count(*) from moto_topic"));
        assertEquals(AdHelper.getVersionName(main), new SysDataDao(main).findBySysId("APP_VERSION").getSysValue());
        assertEquals("1.3.6", AdHelper.getVersionName(main));
    }

    @Test
    public void syncWritesOnlyWhenTheVersionChangesAndThenMirrorsTheBundle() {
        MainActivity main = startMain();
        SQLiteDatabase db = DatabaseHelper.getDatabase(main);
        // LY001 gets a changed question and a different update_time, so the sync must restore it.
        // LY002's question changes but its update_time does not, so the sync must keep the local
        // edit.
        setQuestion(db, "LY001", "舊題目", "2000-01-01");
        setQuestion(db, "LY002", "本機修改", null);
        ContentValues extra = new ContentValues();
        extra.put("mid", "ZZ999");
        extra.put("topic", "RULE_YN");
        // ZZ999 is not in the bundle, which makes 55 + 1 = 56 rows.
        db.insert("moto_exam", null, extra);

        // same version: nothing is written
        main.syncAppVersion();
        assertEquals("舊題目", new MotoExamDao(main).findByMid("LY001").getQuestion());
        assertEquals(56, count("select count(*) from moto_exam"));

        // new version: changed update_time is updated, missing rows deleted, version recorded
        db.execSQL("update sys_data set sys_value = '0.0.1' where sys_id = 'APP_VERSION'");
        main.syncAppVersion();
        MotoExamDao exams = new MotoExamDao(main);
        assertEquals("此標誌表示「禁止進入」。", exams.findByMid("LY001").getQuestion());
        assertEquals("本機修改", exams.findByMid("LY002").getQuestion());
        assertEquals(0, count("select count(*) from moto_exam where mid = 'ZZ999'"));
        assertEquals("1.3.6", new SysDataDao(main).findBySysId("APP_VERSION").getSysValue());
    }

    @Test
    public void storedQuestionKeepsItsOwnTypeId() {
        MainActivity main = startMain();
        MotoExamDao exams = new MotoExamDao(main);
        // The LY001 record is reused under the new mid ZZ001, with a typeId set directly on it.
        SysRecord record = exams.findByMid("LY001");
        record.setQuestionId("ZZ001");
        record.setTypeId("LOGO_SEL");
        exams.insert(record);
        assertEquals("LOGO_SEL", exams.findByMid("ZZ001").typeId);
        record.setTypeId("RULE_YN");
        exams.update(record);
        assertEquals("RULE_YN", exams.findByMid("ZZ001").typeId);
    }

    private static void setQuestion(SQLiteDatabase db, String mid, String question, String updateTime) {
        ContentValues values = new ContentValues();
        values.put("q1", question);
        // A null updateTime leaves the column unchanged, so the row keeps the bundle's time.
        if (updateTime != null) values.put("update_time", updateTime);
        db.update("moto_exam", values, "mid = ?", new String[]{mid});
    }
}
