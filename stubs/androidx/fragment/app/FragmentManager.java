// Stands in for the androidx FragmentManager: a thin wrapper over the framework
// android.app.FragmentManager.
package androidx.fragment.app;

import android.os.Bundle;

public class FragmentManager {
    final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public Fragment getFragment(Bundle bundle, String key) {
        return (Fragment) fm.getFragment(bundle, key);
    }

    public void putFragment(Bundle bundle, String key, Fragment fragment) {
        fm.putFragment(bundle, key, fragment);
    }
}
