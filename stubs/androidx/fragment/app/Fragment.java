// Stands in for the androidx Fragment: a framework android.app.Fragment, whose lifecycle members the
// app's fragments override; it adds the manager it is added to under the androidx type, and
// startActivity and getString under the shrunk names a(Intent) and a(int) that the app still calls.
package androidx.fragment.app;

import android.content.Intent;

public class Fragment extends android.app.Fragment {
    /** The manager this fragment is added to, under the androidx type. */
    public final FragmentManager getParentFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /** startActivity */
    public final void a(Intent intent) {
        startActivity(intent);
    }

    /** getString */
    public final String a(int resId) {
        return getString(resId);
    }
}
