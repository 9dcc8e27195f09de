package com.renrarex.mymotoexam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renrarex.mymotoexam.data.AdHelper;
import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.DatabaseHelper;
import com.renrarex.mymotoexam.data.SysDataDao;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does, from MainActivity, and resets the static state the app keeps
 * between screens (the shared database handle, AdHelper's counters and AppConstants).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final String STORE_URL = AppConstants.storeUrl;

    @Before
    public void resetAppState() throws Exception {
        Field database = DatabaseHelper.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
        AdHelper.ad_opened_counter = 0;
        AdHelper.ad_loaded_counter = 0;
        AdHelper.ad_closed_counter = 0;
        AdHelper.hashTable_AdScreenId.clear();
        AdHelper.isFirstEvent = true;
        AdHelper.last_time = Calendar.getInstance();
        AppConstants.adViewDelay = 1036;
        AppConstants.adOpenedLimit = 10;
        // a closed port on this machine, so no test reaches the real store
        AppConstants.storeUrl = "http://127.0.0.1:9/store?id=com.renrarex.mymotoexam";
        System.clearProperty("firebase.database.file");
        Field backPressedOnce = MainActivity.class.getDeclaredField("backPressedOnce");
        backPressedOnce.setAccessible(true);
        backPressedOnce.set(null, false);
    }

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Stops the screens' timers, so no delayed event of this test reaches the next one. */
    @After
    public void stopTimersAndRestoreStoreUrl() throws Exception {
        for (ActivityController<? extends Activity> controller : started) {
            Activity screen = controller.get();
            for (Field field : screen.getClass().getDeclaredFields()) {
                if (field.getType() != Timer.class) continue;
                field.setAccessible(true);
                Timer timer = (Timer) field.get(screen);
                if (timer != null) timer.cancel();
            }
        }
        AppConstants.storeUrl = STORE_URL;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Takes a started screen through pause, stop and destroy, as the system does once it has finished. */
    protected void destroy(Activity screen) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == screen) controller.pause().stop().destroy();
        }
    }

    /** Starts the home screen and waits for its start-up sync of the bundled data. */
    protected MainActivity startMain() {
        MainActivity main = start(MainActivity.class, null);
        SysDataDao sysData = new SysDataDao(main);
        waitFor(() -> sysData.findBySysId("APP_VERSION") != null);
        return main;
    }

    /** Clicks the view and starts the screen it asked for. */
    protected <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) {
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return start(screen, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static int count(String sql, String... args) {
        Cursor cursor = DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
