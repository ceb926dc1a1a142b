// Stand-in for ActionBarSherlock 4's com.actionbarsherlock.app.SherlockDialogFragment: the platform's
// android.app.DialogFragment, which any activity hosts. Like the support library's dialog fragment it
// takes over the dialog's cancel and dismiss listeners (the platform one refuses a dialog that has them).
package com.actionbarsherlock.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class SherlockDialogFragment extends DialogFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
