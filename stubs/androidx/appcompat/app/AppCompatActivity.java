// Stands in for androidx.appcompat.app.AppCompatActivity: a framework android.app.Activity with
// getDelegate, getSupportActionBar and getSupportFragmentManager.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private AppCompatDelegate delegate;

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper of the framework manager on each call, unlike AppCompat's own androidx
        // manager.
        return new FragmentManager(getFragmentManager());
    }
}
