// Stands in for the androidx DialogFragment (shrunk name androidx.e.a.c): a fragment without a view
// that shows the dialog made by b() while it is started and closes it on dismiss.
package androidx.e.a;

import android.app.Dialog;
import android.app.FragmentTransaction;

public class c extends d {
    private Dialog dialog;

    /** onCreateDialog */
    public Dialog b() {
        return new Dialog(k());
    }

    /** show(manager, tag) */
    public void a(i manager, String tag) {
        manager.fm.beginTransaction().add(this, tag).commit();
    }

    /** dismiss: closes the dialog and removes this fragment. */
    public void a(boolean allowStateLoss) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (isAdded() && !isRemoving()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction().remove(this);
            if (allowStateLoss) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        }
    }

    @Override
    public void c() {
        super.c();
        if (dialog == null) {
            dialog = b();
            dialog.setOwnerActivity(k());
        }
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
