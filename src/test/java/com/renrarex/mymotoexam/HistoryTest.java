/*
 * Tests the exam history screens. Each test takes two mock exams from the home screen, with 43 and
 * then 42 right answers, and opens the history list. The tests then check the list rows, deleting
 * one exam or all of them after a confirm dialog, the per-exam answer detail with its wrong-only
 * filter, the mark checkbox's stored rows, and closing both screens. The helpers reuse ExamTest's
 * answering and finishing steps, then confirm the latest alert dialog by its message.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarex.mymotoexam.data.MotoExamDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTestBase {

    /** Takes a mock exam from the home screen, answering the first questions right. */
    private void takeExam(MainActivity main, int rightAnswers) {
        // Questions 0 to rightAnswers-1 are answered right and the rest are left unanswered before
        // the exam is finished.
        ExamActivity exam = open(main, R.id.btnExam, ExamActivity.class);
        for (int i = 0; i < rightAnswers; i++) ExamTest.answer(exam, i, true);
        ExamTest.finishConfirmed(exam);
    }

    /**
     * The message is checked before the positive button is clicked. The click's result is then
     * allowed to run before the caller asserts on it.
     */
    private static void confirmLatestDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The second exam (42 right) is the newest. The assertions show each question is worth two
     * points: 42 right gives 84分 and 43 right gives 86分.
     */
    private LogMainActivity historyWithTwoExams(MainActivity main) {
        takeExam(main, 43);
        takeExam(main, 42);
        return open(main, R.id.btnHistory, LogMainActivity.class);
    }

    @Test
    public void historyListsExamsNewestFirstWithLowScoresInRed() {
        LogMainActivity history = historyWithTwoExams(startMain());
        ListView list = history.findViewById(R.id.list_view_log_main);
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("1", text(newest, R.id.log_idx));
        assertEquals("84分", text(newest, R.id.score));
        // The 84 score is expected in red (0xFFFF0000) and the 86 score in black.
        assertEquals(0xFFFF0000, ((TextView) newest.findViewById(R.id.score)).getCurrentTextColor());
        // Only the length is checked, because the time depends on when the test runs.
        assertEquals(16, text(newest, R.id.exam_time).length());
        View older = row(list, 1);
        assertEquals("86分", text(older, R.id.score));
        assertEquals(0xFF000000, ((TextView) older.findViewById(R.id.score)).getCurrentTextColor());
        // Log ids are compared as strings, and the newer exam's id must sort after the older
        // one's.
        assertTrue(text(newest, R.id.log_id).compareTo(text(older, R.id.log_id)) > 0);
        assertTrue(history.findViewById(R.id.btnDeleteAll).isEnabled());
    }

    @Test
    public void deleteRemovesOneExamAfterConfirming() {
        LogMainActivity history = historyWithTwoExams(startMain());
        ListView list = history.findViewById(R.id.list_view_log_main);
        // Deleting row 0 removes the newest exam, so the 86分 row moves up to row 0.
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        confirmLatestDialog("確認刪除?");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("86分", text(row(list, 0), R.id.score));
        assertEquals("資料已刪除!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllClearsTheHistoryAndDisablesTheButton() {
        LogMainActivity history = historyWithTwoExams(startMain());
        history.findViewById(R.id.btnDeleteAll).performClick();
        confirmLatestDialog("確認全部刪除?");
        assertEquals(0, ((ListView) history.findViewById(R.id.list_view_log_main)).getAdapter().getCount());
        assertFalse(history.findViewById(R.id.btnDeleteAll).isEnabled());
        // Deleting all must also empty the per-answer table, not just the list.
        assertEquals(0, count("select count(*) from log_detail"));
        assertTrue(ShadowToast.showedToast("查無任何記錄!"));
    }

    @Test
    public void detailShowsEachAnswerOfThatExam() {
        LogMainActivity history = historyWithTwoExams(startMain());
        View older = row(history.findViewById(R.id.list_view_log_main), 1);
        older.findViewById(R.id.btnDetail).performClick();
        // Robolectric records started activities instead of launching them, so the detail screen
        // is started here with the recorded intent.
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(text(older, R.id.log_id), intent.getStringExtra("log_id"));
        LogDetailActivity detail = start(LogDetailActivity.class, intent);

        ListView list = detail.findViewById(R.id.list_view_bank);
        assertEquals("50題", text(detail, R.id.showNo));
        View first = row(list, 0);
        String firstAnswer = new MotoExamDao(detail).findByMid(text(first, R.id.mid)).answer;
        assertEquals("考生: " + firstAnswer + " 答案: " + firstAnswer, text(first, R.id.a1));
        // A right answer shows a grey (0xFFE6E6E6) number cell, while the unanswered last question
        // shows yellow (0xFFFFFF00) and "_" as the candidate's answer.
        assertEquals(0xFFE6E6E6, ((ColorDrawable) first.findViewById(R.id.no).getBackground()).getColor());
        View last = row(list, 49);
        assertEquals("題號 50", text(last, R.id.no));
        assertTrue(text(last, R.id.a1).startsWith("考生: _ 答案: "));
        assertEquals(0xFFFFFF00, ((ColorDrawable) last.findViewById(R.id.no).getBackground()).getColor());

        ((CheckBox) detail.findViewById(R.id.ckError)).setChecked(true);
        // The older exam had 43 of 50 right, so the wrong-only filter leaves 50 - 43 = 7 rows.
        assertEquals("7題", text(detail, R.id.showNo));
        assertEquals(7, list.getAdapter().getCount());
    }

    @Test
    public void detailMarkCheckboxSavesAndDeletesTheMark() {
        LogMainActivity history = historyWithTwoExams(startMain());
        row(history.findViewById(R.id.list_view_log_main), 0).findViewById(R.id.btnDetail).performClick();
        LogDetailActivity detail = start(LogDetailActivity.class, shadowOf(history).getNextStartedActivity());
        View first = row(detail.findViewById(R.id.list_view_bank), 0);
        String mid = text(first, R.id.mid);
        ((CheckBox) first.findViewById(R.id.ckMark)).setChecked(true);
        // Checking the mark stores one user_mark row for that question, and unchecking removes it
        // again.
        assertEquals(1, count("select count(*) from user_mark where mid = ?", mid));
        ((CheckBox) first.findViewById(R.id.ckMark)).setChecked(false);
        assertEquals(0, count("select count(*) from user_mark where mid = ?", mid));
    }

    @Test
    public void homeItemAndBackCloseBothScreens() {
        MainActivity main = startMain();
        LogMainActivity history = historyWithTwoExams(main);
        row(history.findViewById(R.id.list_view_log_main), 0).findViewById(R.id.btnDetail).performClick();
        LogDetailActivity detail = start(LogDetailActivity.class, shadowOf(history).getNextStartedActivity());
        // The menu item with id 1 is expected to finish each screen.
        shadowOf(detail).clickMenuItem(1);
        assertTrue(detail.isFinishing());
        shadowOf(history).clickMenuItem(1);
        assertTrue(history.isFinishing());
        // The history screen is reopened so that the back key can be checked on its own.
        history = open(main, R.id.btnHistory, LogMainActivity.class);
        history.onBackPressed();
        assertTrue(history.isFinishing());
    }
}
