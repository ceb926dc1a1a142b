// Stands in for the androidx DialogFragment: a fragment without a view that shows the dialog made by
// onCreateDialog while it is started and closes it on dismiss.
package androidx.fragment.app;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Bundle;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    /** Makes the dialog when the fragment starts (no saved state is passed). */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public void show(FragmentManager manager, String tag) {
        manager.fm.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        dismissInternal(false);
    }

    public void dismissAllowingStateLoss() {
        dismissInternal(true);
    }

    /** Closes the dialog and removes this fragment. */
    private void dismissInternal(boolean allowStateLoss) {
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
    public void onStart() {
        super.onStart();
        if (dialog == null) {
            dialog = onCreateDialog(null);
            dialog.setOwnerActivity(getActivity());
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
