/*
 * Apply button of the six-value minfree editor (MinfreeAdvancedFragment): writes the six values
 * through LowMemoryManager.applySetting, the path the presets take, unless one is not a whole
 * number, and when the write went through tells its observers (the Memory tab) that a custom
 * setting is now in use.
 */
package o;

import android.view.View;

import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.ui.memory.MinfreeAdvancedFragment;

import java.util.Observable;

public final class ApplyButtonListener extends Observable implements View.OnClickListener {
    private final MinfreeAdvancedFragment fragment;

    public ApplyButtonListener(MinfreeAdvancedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String setting = fragment.getSettings();
        // A field that is not a whole number (getSettings' conversion shows pop_wrongnumber) is not applied.
        if (!setting.matches("\\d+(,\\d+){5}")) {
            return;
        }
        if (LowMemoryManager.applySetting(MinfreeAdvancedFragment.getContext(fragment), setting,
                MinfreeAdvancedFragment.getHandler(fragment)) != null) {
            setChanged();
            notifyObservers(setting);
        }
    }
}
