// Stands in for androidx.appcompat.app.ActionBar: a wrapper over the framework android.app.ActionBar.
// The no-argument members are display-option setters whose constant arguments the shrinker folded
// in; the custom view is the app's layout "actionbar_custom".
package androidx.appcompat.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {
    private final Activity activity;
    private final android.app.ActionBar bar;

    ActionBar(Activity activity, android.app.ActionBar bar) {
        this.activity = activity;
        this.bar = bar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setDisplayShowTitleEnabled(false) */
    public void b() {
        bar.setDisplayShowTitleEnabled(false);
    }

    /** setDisplayShowHomeEnabled(false) */
    public void c() {
        bar.setDisplayShowHomeEnabled(false);
    }

    /** setDisplayShowCustomEnabled(true) */
    public void d() {
        bar.setDisplayShowCustomEnabled(true);
    }

    /** setCustomView(R.layout.actionbar_custom), looked up by name in the app's resources */
    public void a() {
        bar.setCustomView(activity.getResources().getIdentifier("actionbar_custom", "layout",
                activity.getPackageName()));
    }

    /** getCustomView */
    public View e() {
        return bar.getCustomView();
    }

    /** setBackgroundDrawable */
    public void a(Drawable background) {
        bar.setBackgroundDrawable(background);
    }
}
