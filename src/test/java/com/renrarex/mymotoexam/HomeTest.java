/*
 * Tests the home screen. It checks the title, that each of the four buttons opens its screen, and
 * that the button text is red only on 01-01 and 12-25. It also checks the back-key double press: a
 * first press shows a toast and keeps the screen. The static backPressedOnce flag, read by
 * reflection, must clear by itself so that the next press counts as a first press again.
 */
package com.renrarex.mymotoexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.Button;

import com.renrarex.mymotoexam.data.Strings;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTitleAndOpensEveryScreen() {
        MainActivity main = startMain();
        assertEquals(Strings.appTitle, main.getActionBar().getTitle());

        open(main, R.id.btnBank, BankActivity.class);
        open(main, R.id.btnExam, ExamActivity.class);
        open(main, R.id.btnHistory, LogMainActivity.class);
        open(main, R.id.btnAbout, AboutActivity.class);

        // The expected colour depends on today's date, so the test picks its branch from the date
        // instead of fixing one.
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        boolean holiday = today.equals("01-01") || today.equals("12-25");
        for (int id : new int[]{R.id.btnBank, R.id.btnExam, R.id.btnHistory, R.id.btnAbout}) {
            int color = ((Button) main.findViewById(id)).getCurrentTextColor();
            if (holiday) assertEquals(Color.RED, color);
            else assertNotEquals(Color.RED, color);
        }
    }

    @Test
    public void firstBackPressShowsToastAndKeepsScreen() {
        MainActivity main = startMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void everyFirstBackPressIsForgottenAfterTwoSeconds() throws Exception {
        MainActivity main = startMain();
        // The field is static, so get(null) below reads it without an instance.
        Field pressed = MainActivity.class.getDeclaredField("backPressedOnce");
        pressed.setAccessible(true);
        // Each press waits until the flag resets. The second press therefore shows a second toast
        // (count 2) instead of exiting, and the screen stays open.
        for (int press = 0; press < 2; press++) {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(press + 1, ShadowToast.shownToastCount());
            waitFor(() -> {
                try {
                    return !(Boolean) pressed.get(null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
        }
        assertFalse(main.isFinishing());
    }
}
