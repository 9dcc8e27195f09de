/*
 * Tests BankActivity's question browser through its topic spinner, answer and mark checkboxes,
 * keyword filter and special topics. Each test opens the screen from the home screen. Rows are
 * read by asking the list's adapter for a new view at a position, so the checks see what the
 * adapter binds at that moment. Question counts come from the "N題" label in showNo, while marks
 * and the answer log are checked or seeded in the database through count and LogDetailDao. choose
 * selects a topic by its label and idles, so the reload has finished before the next assertion.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrarex.mymotoexam.data.NoteItem;
import com.renrarex.mymotoexam.data.LogDetailDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BankTest extends AppTestBase {

    /**
     * Idling lets the first topic's load finish.
     */
    private BankActivity openBank() {
        BankActivity bank = open(startMain(), R.id.btnBank, BankActivity.class);
        idle();
        return bank;
    }

    /**
     * Matches the shown label; an unknown topic fails the test rather than leaving the old one
     * selected.
     */
    private static void choose(BankActivity bank, String topicName) {
        Spinner spinner = bank.findViewById(R.id.spinner_topic);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(topicName)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no topic " + topicName);
    }

    private static ListView list(BankActivity bank) {
        return bank.findViewById(R.id.list_view_bank);
    }

    /**
     * getView is given no view to reuse, so each call builds a new row.
     */
    private static View row(BankActivity bank, int position) {
        return row(list(bank), position);
    }

    @Test
    public void topicListsItsQuestionsNumberedWithTheirOptions() {
        BankActivity bank = openBank();
        Spinner spinner = bank.findViewById(R.id.spinner_topic);
        // Nine topics, from 標誌是非題 to 常錯題(前50題). The first topic lists 9 questions, and its rows
        // hide the options layout.
        assertEquals(9, spinner.getCount());
        assertEquals("標誌是非題", spinner.getItemAtPosition(0));
        assertEquals("常錯題(前50題)", spinner.getItemAtPosition(8));
        assertEquals(9, list(bank).getAdapter().getCount());
        assertEquals("9題", text(bank, R.id.showNo));
        assertEquals(View.INVISIBLE, row(bank, 0).findViewById(R.id.linearLayoutS).getVisibility());

        // A choice topic shows numbered options like "(1) 禁止停車", and the answer line stays empty
        // while ckAnswer is unchecked.
        choose(bank, "標誌選擇題");
        assertEquals("6題", text(bank, R.id.showNo));
        View first = row(bank, 0);
        assertEquals("題號 1", text(first, R.id.no));
        assertEquals("LS001", text(first, R.id.mid));
        assertEquals("(1) 禁止停車", text(first, R.id.s1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.linearLayoutS).getVisibility());
        assertEquals("", text(first, R.id.a1));
    }

    @Test
    public void answerCheckboxShowsTheAnswerInRed() {
        BankActivity bank = openBank();
        choose(bank, "法規選擇題");
        ((CheckBox) bank.findViewById(R.id.ckAnswer)).setChecked(true);
        View first = row(bank, 0);
        assertEquals("答案: 1", text(first, R.id.a1));
        assertEquals(Color.RED, ((TextView) first.findViewById(R.id.s1)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) first.findViewById(R.id.s2)).getCurrentTextColor());

        ((CheckBox) bank.findViewById(R.id.ckAnswer)).setChecked(false);
        first = row(bank, 0);
        assertEquals("", text(first, R.id.a1));
        assertEquals(Color.GRAY, ((TextView) first.findViewById(R.id.s1)).getCurrentTextColor());
    }

    @Test
    public void keywordFilterKeepsMatchingQuestionsUntilRunOrANewTopic() {
        BankActivity bank = openBank();
        choose(bank, "法規是非題");
        bank.findViewById(R.id.btnFilter).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextWord)).setText(" 機車 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("4題", text(bank, R.id.showNo));
        for (int i = 0; i < 4; i++) assertTrue(text(row(bank, i), R.id.q1).contains("機車"));

        // btnRun reloads the whole topic and drops the filter, giving all 13.
        bank.findViewById(R.id.btnRun).performClick();
        assertEquals("13題", text(bank, R.id.showNo));

        bank.findViewById(R.id.btnFilter).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextWord)).setText("沒有這個字");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list(bank).getAdapter().getCount());
        assertEquals("沒有符合的資料,請重新設定條件!", ShadowToast.getTextOfLatestToast());

        // Changing topic drops the filter too.
        choose(bank, "法規選擇題");
        assertEquals("16題", text(bank, R.id.showNo));
    }

    @Test
    public void markCheckboxSavesTheMarkAndMarkedQuestionsAreListed() {
        BankActivity bank = openBank();
        // With no marks the topic is empty and the same toast appears.
        choose(bank, "我的標記");
        assertEquals(0, list(bank).getAdapter().getCount());
        assertEquals("沒有符合的資料,請重新設定條件!", ShadowToast.getTextOfLatestToast());

        choose(bank, "情境題");
        ((CheckBox) row(bank, 2).findViewById(R.id.ckMark)).setChecked(true);
        ((CheckBox) row(bank, 4).findViewById(R.id.ckMark)).setChecked(true);
        assertEquals(1, count("select count(*) from user_mark where mid = 'SI003'"));
        ((CheckBox) row(bank, 4).findViewById(R.id.ckMark)).setChecked(false);
        assertEquals(0, count("select count(*) from user_mark where mid = 'SI005'"));

        choose(bank, "我的標記");
        assertEquals(1, list(bank).getAdapter().getCount());
        View marked = row(bank, 0);
        assertEquals("SI003", text(marked, R.id.mid));
        // Rows of the marked topic come back ticked.
        assertTrue(((CheckBox) marked.findViewById(R.id.ckMark)).isChecked());
    }

    @Test
    public void specialTopicsListFrequentMistakesAndKillerQuestions() {
        BankActivity bank = openBank();
        LogDetailDao answerLog = new LogDetailDao(bank);
        // RS003 is logged three times, LY002 twice and SI010 once; the three distinct mids give
        // 3題, and LY002 is listed first.
        String[] mids = {"RS003", "RS003", "LY002", "RS003", "LY002", "SI010"};
        for (int i = 0; i < mids.length; i++) {
            NoteItem answer = new NoteItem();
            answer.setLogId("log" + i);
            answer.setMid(mids[i]);
            answerLog.insert(answer);
        }
        choose(bank, "常錯題(前50題)");
        assertEquals("3題", text(bank, R.id.showNo));
        assertEquals("LY002", text(row(bank, 0), R.id.mid));

        // The two killer topics list 5 and 4 questions, with LS005 first in the choice one.
        choose(bank, "易錯殺手題(是非)");
        assertEquals("5題", text(bank, R.id.showNo));
        choose(bank, "易錯殺手題(選擇)");
        assertEquals("4題", text(bank, R.id.showNo));
        assertEquals("LS005", text(row(bank, 0), R.id.mid));
    }

    @Test
    public void homeItemAndBackCloseTheScreen() {
        BankActivity bank = openBank();
        // The menu item with id 1 finishes the screen, as back does.
        shadowOf(bank).clickMenuItem(1);
        assertTrue(bank.isFinishing());
        bank = openBank();
        bank.onBackPressed();
        assertTrue(bank.isFinishing());
    }
}
