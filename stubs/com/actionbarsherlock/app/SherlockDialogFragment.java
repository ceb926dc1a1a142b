// Stand-in for ActionBarSherlock 4's com.actionbarsherlock.app.SherlockDialogFragment: the platform's
// android.app.DialogFragment, which any activity hosts.
package com.actionbarsherlock.app;

import android.app.DialogFragment;

public class SherlockDialogFragment extends DialogFragment {
}
