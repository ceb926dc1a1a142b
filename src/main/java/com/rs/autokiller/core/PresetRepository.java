/*
 * Builds one shared list of presets on first request. The list holds a disabling entry with no
 * thresholds, followed by six entries from Moderate to Ultimate with rising megabyte targets.
 * findPreset looks a preset up by name.
 */
package com.rs.autokiller.core;

import android.content.Context;

import com.rs.autokiller.R;

import java.util.ArrayList;
import java.util.List;

public final class PresetRepository {

    public List<Preset> presets = null;
    /**
     * Built by the first getInstance call using that call's context; contexts passed in later
     * calls are not used.
     */
    private static PresetRepository instance;

    private PresetRepository(final Context context) {
        final int two = Preset.Category.categoryTwo;
        final List<Preset> result = new ArrayList<Preset>();
        // Level 0 and null thresholds set this entry apart; its name comes from a string resource
        // instead of a literal.
        result.add(new Preset(context.getString(R.string.disable_minfreeemulator), 0, null));
        result.add(new Preset("Moderate", two, new Preset.Thresholds(30, 35, 40)));
        result.add(new Preset("Optimum", two, new Preset.Thresholds(40, 50, 60)));
        result.add(new Preset("Strict", two, new Preset.Thresholds(60, 70, 80)));
        result.add(new Preset("Aggressive", two, new Preset.Thresholds(82, 90, 98)));
        result.add(new Preset("Extreme", two, new Preset.Thresholds(150, 160, 170)));
        result.add(new Preset("Ultimate", two, new Preset.Thresholds(200, 225, 250)));
        this.presets = result;
    }

    public static PresetRepository getInstance(final Context context) {
        if(instance == null)
            instance = new PresetRepository(context);
        return instance;
    }

    /**
     * Compares names ignoring case and returns the first match in list order, or null when nothing
     * matches, including for a null name.
     */
    public final Preset findPreset(final String name) {
        for(final Preset p : this.presets) {
            if(p.name.equalsIgnoreCase(name))
                return p;
        }
        return null;
    }
}
