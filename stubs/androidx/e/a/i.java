// Stands in for the androidx FragmentManager (shrunk name androidx.e.a.i): a thin wrapper over the
// framework android.app.FragmentManager.
package androidx.e.a;

import android.app.FragmentManager;
import android.os.Bundle;

public class i {
    final FragmentManager fm;

    public i(FragmentManager fm) {
        this.fm = fm;
    }

    /** findFragmentById */
    public d a(int id) {
        return (d) fm.findFragmentById(id);
    }

    /** findFragmentByTag */
    public d a(String tag) {
        return (d) fm.findFragmentByTag(tag);
    }

    /** beginTransaction */
    public o a() {
        return new o(fm.beginTransaction());
    }

    /** getFragment */
    public d a(Bundle bundle, String key) {
        return (d) fm.getFragment(bundle, key);
    }

    /** putFragment */
    public void a(Bundle bundle, String key, d fragment) {
        fm.putFragment(bundle, key, fragment);
    }
}
