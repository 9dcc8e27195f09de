/*
 * Tests ExamActivity end to end: drawing 50 questions, moving among them, answering, finishing,
 * scoring and the countdown. answer jumps to a question with its number button and looks up the
 * right answer with MotoExamDao by the shown mid, then taps that label or a wrong one.
 * finishConfirmed taps finish, accepts the confirm dialog and returns the result dialog. The saved
 * exam is checked through log_main and log_detail with count. The screen's buttonIdBase and
 * deadline fields are used to find number buttons and to force the time-out.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renrarex.mymotoexam.data.MotoExamDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

public class ExamTest extends AppTestBase {

    private ExamActivity openExam() {
        ExamActivity exam = open(startMain(), R.id.btnExam, ExamActivity.class);
        idle();
        return exam;
    }

    /**
     * Number buttons have consecutive ids from buttonIdBase; index 0 is question 1.
     */
    private static Button numberButton(ExamActivity exam, int index) {
        return exam.findViewById(exam.buttonIdBase + index);
    }

    /**
     * The "*" that marks the chosen answer is stripped, so a button matches whether or not it is
     * chosen.
     */
    private static Button answerButton(ExamActivity exam, String label) {
        for (int id : new int[]{R.id.btnA1, R.id.btnA2, R.id.btnA3}) {
            Button button = exam.findViewById(id);
            if (button.getText().toString().replace("*", "").equals(label)) return button;
        }
        throw new AssertionError("no answer button " + label);
    }

    /** Goes to the question and taps the right answer, or a wrong one. */
    static void answer(ExamActivity exam, int index, boolean right) {
        numberButton(exam, index).performClick();
        String correct = new MotoExamDao(exam).findByMid(text(exam, R.id.mid)).answer;
        // O and X swap for true/false; for choices, "2" is wrong when "1" is right, otherwise "1"
        // (e.g. right "3" gives "1").
        String wrong = correct.equals("O") ? "X" : correct.equals("X") ? "O" : correct.equals("1") ? "2" : "1";
        answerButton(exam, right ? correct : wrong).performClick();
    }

    static AlertDialog finishConfirmed(ExamActivity exam) {
        exam.findViewById(R.id.btnFinish).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // After the confirm is accepted, the latest dialog is the result dialog.
        assertEquals("您確定要繳卷?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int background(View view) {
        // Assumes a plain color background; any other drawable fails the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void examDrawsFiftyQuestionsByCategoryAndMovesBetweenThem() {
        ExamActivity exam = openExam();
        LinearLayout grid = exam.findViewById(R.id.linearLayoutNo);
        int buttons = 0;
        // The grid holds rows of number buttons, so their children are summed.
        for (int i = 0; i < grid.getChildCount(); i++) buttons += ((LinearLayout) grid.getChildAt(i)).getChildCount();
        assertEquals(50, buttons);
        assertEquals("題號 1", text(exam, R.id.no));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.image1).getVisibility());
        assertEquals("O", text(exam, R.id.btnA1));
        assertEquals("X", text(exam, R.id.btnA3));

        // Prev on question 1 stays there.
        exam.findViewById(R.id.imageButtonPrev).performClick();
        assertEquals("題號 1", text(exam, R.id.no));
        StringBuilder prefixes = new StringBuilder();
        Set<String> mids = new HashSet<>();
        for (int i = 0; i < 50; i++) {
            mids.add(text(exam, R.id.mid));
            // The first two letters of a mid give its category; the draw is ordered 8 LY, 5 LS, 12
            // RY, 15 RS and 10 SI, 50 in all.
            prefixes.append(text(exam, R.id.mid), 0, 2).append(' ');
            exam.findViewById(R.id.imageButtonNext).performClick();
        }
        // Forty-nine clicks reach question 50, and the fiftieth Next stays there.
        assertEquals("題號 50", text(exam, R.id.no));
        assertEquals(50, mids.size());
        assertEquals("LY ".repeat(8) + "LS ".repeat(5) + "RY ".repeat(12) + "RS ".repeat(15) + "SI ".repeat(10),
                prefixes.toString());

        // Index 8 is question 9, the first LS one, which offers choices 1 to 3 with their options
        // shown.
        numberButton(exam, 8).performClick();
        assertEquals("題號 9", text(exam, R.id.no));
        assertEquals("1", text(exam, R.id.btnA1));
        assertEquals("3", text(exam, R.id.btnA3));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.linearLayoutS).getVisibility());
    }

    @Test
    public void tappedAnswerIsKeptAndMarked() {
        ExamActivity exam = openExam();
        exam.findViewById(R.id.btnA3).performClick();
        // The chosen answer gets a "*", and choosing another removes it from the first.
        assertEquals("X*", text(exam, R.id.btnA3));
        exam.findViewById(R.id.btnA1).performClick();
        assertEquals("O*", text(exam, R.id.btnA1));
        assertEquals("X", text(exam, R.id.btnA3));
        exam.findViewById(R.id.imageButtonNext).performClick();
        // On question 2, the answered first button is white, while unanswered button 3 has the
        // other color.
        assertEquals(Color.WHITE, background(numberButton(exam, 0)));
        assertEquals(0xfffe9a2e, background(numberButton(exam, 2)));
        exam.findViewById(R.id.imageButtonPrev).performClick();
        assertEquals("O*", text(exam, R.id.btnA1));
    }

    @Test
    public void finishingScoresSavesAndShowsPassThenReviews() {
        ExamActivity exam = openExam();
        // 43 of 50 right gives a score of 86, two points a question.
        for (int i = 0; i < 50; i++) answer(exam, i, i < 43);

        // Cancelling the confirm leaves the finish button enabled.
        exam.findViewById(R.id.btnFinish).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(exam.findViewById(R.id.btnFinish).isEnabled());

        AlertDialog result = finishConfirmed(exam);
        assertEquals("86", ((android.widget.TextView) result.findViewById(R.id.textViewScore)).getText().toString());
        assertEquals("考試及格!", ((android.widget.TextView) result.findViewById(R.id.textViewResult1)).getText().toString());
        // One log_main row, 50 details, and 43 answers equal to the stored a1.
        assertEquals(1, count("select count(*) from log_main where score = 86"));
        assertEquals(50, count("select count(*) from log_detail where log_id = (select log_id from log_main)"));
        assertEquals(43, count("select count(*) from log_detail d join moto_exam e on d.mid = e.mid where d.ans_user = e.a1"));
        // After finishing, the finish and answer buttons are disabled.
        assertFalse(exam.findViewById(R.id.btnFinish).isEnabled());
        assertFalse(exam.findViewById(R.id.btnA1).isEnabled());

        // review: wrong answers turn their number red and the right answer is highlighted
        numberButton(exam, 49).performClick();
        assertEquals(Color.RED, numberButton(exam, 48).getCurrentTextColor());
        assertNotEquals(Color.RED, numberButton(exam, 0).getCurrentTextColor());
        String correct = new MotoExamDao(exam).findByMid(text(exam, R.id.mid)).answer;
        assertEquals(0xff00ffff, background(answerButton(exam, correct)));
        assertTrue(text(exam, R.id.a1).endsWith(correct));
    }

    @Test
    public void eightyFourIsAFail() {
        ExamActivity exam = openExam();
        // 42 right gives 84, a fail, and the 8 unanswered questions are saved with an empty
        // ans_user.
        for (int i = 0; i < 42; i++) answer(exam, i, true);
        AlertDialog result = finishConfirmed(exam);
        assertEquals("84", ((android.widget.TextView) result.findViewById(R.id.textViewScore)).getText().toString());
        assertEquals("很抱歉!不及格!", ((android.widget.TextView) result.findViewById(R.id.textViewResult1)).getText().toString());
        assertEquals(8, count("select count(*) from log_detail where ans_user = ''"));
    }

    @Test
    public void countdownStartsAtThirtyMinutesAndFinishesTheExamAtZero() throws Exception {
        ExamActivity exam = openExam();
        // After about a second of the 30-minute countdown the label shows 00:29:59.
        Thread.sleep(700);
        idle();
        assertEquals("00:29:59", text(exam, R.id.textViewTimer));

        // A deadline of now ends the exam at the next tick; nothing was answered, so it is saved
        // with score 0.
        exam.deadline = System.currentTimeMillis();
        waitFor(() -> !exam.findViewById(R.id.btnFinish).isEnabled());
        assertEquals("00:00:00", text(exam, R.id.textViewTimer));
        assertEquals(1, count("select count(*) from log_main where score = 0"));
        AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0", ((android.widget.TextView) result.findViewById(R.id.textViewScore)).getText().toString());
    }

    @Test
    public void timeOutWhileTheConfirmDialogIsOpenSavesTheExamOnce() {
        ExamActivity exam = openExam();
        exam.findViewById(R.id.btnFinish).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The time-out saves while the confirm is open, and accepting it afterwards adds no second
        // log_main row or details.
        exam.deadline = System.currentTimeMillis();
        waitFor(() -> !exam.findViewById(R.id.btnFinish).isEnabled());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count("select count(*) from log_main"));
        assertEquals(50, count("select count(*) from log_detail"));
    }

    @Test
    public void leftExamIsNotFinishedLater() throws Exception {
        ExamActivity exam = openExam();
        // Back and destroy come before the forced deadline, so no later tick saves the exam.
        exam.onBackPressed();
        destroy(exam);
        exam.deadline = System.currentTimeMillis();
        Thread.sleep(1200);
        idle();
        assertEquals(0, count("select count(*) from log_main"));
    }

    @Test
    public void homeItemAndBackCloseTheScreen() {
        ExamActivity exam = openExam();
        // The menu item with id 1 finishes the screen, as back does.
        shadowOf(exam).clickMenuItem(1);
        assertTrue(exam.isFinishing());
        exam = openExam();
        exam.onBackPressed();
        assertTrue(exam.isFinishing());
    }
}
