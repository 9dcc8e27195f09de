/*
 * Runs the app once under Robolectric with native graphics for a look by hand, not for assertions.
 * launch first points AppConstants.storeUrl at the store, then starts MainActivity. It polls the
 * looper until the start-up sync has stored the APP_VERSION row, waits a little more, and only
 * then prints the action bar title and the visible texts and draws the picture. The order matters
 * because printing or drawing earlier would capture the screen before the synced data is shown.
 */
package com.renrarex.mymotoexam;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrarex.mymotoexam.data.AppConstants;
import com.renrarex.mymotoexam.data.SysDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's part for a run by hand (mvn test -Dtest=AppLauncher): starts MainActivity, lets the
 * start-up settle, prints what the home screen shows and writes its picture to target/home.png.
 * Without -Dstore.url it serves stubs/store/index.html on this machine as the store page.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // An empty default stands for the property not being set.
        String storeUrl = System.getProperty("store.url", "");
        if (storeUrl.isEmpty()) storeUrl = StorePage.serve(new String(
                Files.readAllBytes(Paths.get("stubs/store/index.html")), StandardCharsets.UTF_8));
        AppConstants.storeUrl = storeUrl;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SysDataDao sysData = new SysDataDao(activity);
        // At most 100 rounds of 100 ms, about ten seconds; if the row never appears the loop just
        // ends and the run goes on.
        for (int i = 0; i < 100 && sysData.findBySysId("APP_VERSION") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Lets work still running off the main thread post its results before the last idle.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("title: " + activity.getActionBar().getTitle());
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture is the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Depth-first in child order, so the printed lines follow the layout's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
