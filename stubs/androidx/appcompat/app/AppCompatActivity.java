// Stands in for androidx.appcompat.app.AppCompatActivity: a framework android.app.Activity with the
// shrunk getDelegate c() and getSupportFragmentManager e().
package androidx.appcompat.app;

import android.app.Activity;

import androidx.e.a.i;

public class AppCompatActivity extends Activity {
    private AppCompatDelegate delegate;

    /** getDelegate */
    public AppCompatDelegate c() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }

    /** getSupportFragmentManager */
    public i e() {
        return new i(getFragmentManager());
    }
}
