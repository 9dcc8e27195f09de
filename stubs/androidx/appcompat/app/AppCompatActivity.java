/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR: the
 * platform Activity, whose action bar comes from the platform theme in the manifest.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
