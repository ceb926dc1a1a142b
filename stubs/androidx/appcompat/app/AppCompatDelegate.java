// Stands in for androidx.appcompat.app.AppCompatDelegate: gives the activity's action bar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatDelegate {
    private final Activity activity;
    private ActionBar actionBar;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Null when the activity's theme has no action bar. */
    public ActionBar getSupportActionBar() {
        if (actionBar == null && activity.getActionBar() != null) {
            actionBar = new ActionBar(activity.getActionBar());
        }
        return actionBar;
    }
}
