// Stands in for the androidx FragmentTransaction (shrunk name androidx.e.a.o): a thin wrapper over
// the framework android.app.FragmentTransaction.
package androidx.e.a;

import android.app.FragmentTransaction;

public class o {
    private final FragmentTransaction transaction;

    o(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add(containerViewId, fragment, tag) */
    public o a(int containerViewId, d fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** commit */
    public int c() {
        return transaction.commit();
    }
}
