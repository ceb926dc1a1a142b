/*
 * Unit button of the six-value minfree editor (MinfreeAdvancedFragment): switches the fields
 * between pages and MB and keeps the new mode.
 */
package o;

import android.view.View;

import com.rs.autokiller.ui.memory.MinfreeAdvancedFragment;

public final class ChangeButtonListener implements View.OnClickListener {
    private final MinfreeAdvancedFragment fragment;

    public ChangeButtonListener(MinfreeAdvancedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MinfreeAdvancedFragment.setModeFor(fragment, !MinfreeAdvancedFragment.isPageMode(fragment), true);
    }
}
