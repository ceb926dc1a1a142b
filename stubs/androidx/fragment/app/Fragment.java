// Stands in for the androidx Fragment: a framework android.app.Fragment, whose lifecycle members the
// app's fragments override; it adds the manager it is added to under the androidx type.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
    /** The manager this fragment is added to, under the androidx type. */
    public final FragmentManager getParentFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
