/*
 * Describes a named cleanup preset with a level and three megabyte targets, and persists the
 * chosen preset's name. Thresholds scales each given value by the device factor from
 * PresetUtils.getScale, so on a 1024 MB device Thresholds(40, 50, 60) holds 80, 100 and 120.
 */
package com.rs.autokiller.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.rs.autokiller.misc.Settings2;

public final class Preset {

    public static final class Category {
        public static final int categoryOne = 1;
        public static final int categoryTwo = 2;
        public static final int categoryThree = 3;
        public static final int categoryFour = 4;
        private static final int[] categories = { categoryOne, categoryTwo, categoryThree, categoryFour };

        protected Category() { }
    }

    public static final class Thresholds {
        /**
         * Initialised once when Thresholds is first used and shared by every instance.
         */
        private static final Float scale = PresetUtils.getScale();
        public final int lowTarget;
        public final int midTarget;
        public final int highTarget;
        
        public Thresholds(final int low, final int mid, final int high) {
            this.lowTarget = scaleMb(low);
            this.midTarget = scaleMb(mid);
            this.highTarget = scaleMb(high);
        }
        
        private static int scaleMb(final int value) {
            // Rounds to the nearest megabyte; with a scale of 1.5, 35 becomes 52.5 and then 53.
            return Math.round(value * scale);
        }
    }

    public String name;
    public int level;
    /**
     * Null for the disabling preset built in PresetRepository; cleanPreset reads these targets, so
     * that preset must not be passed to it.
     */
    public Thresholds thresholds;

    public Preset(final String n, final int s, final Thresholds t) {
        this.name = n;
        this.level = s;
        this.thresholds = t;
    }

    public static void savePreset(final String presetName, final Context context) {
        final SharedPreferences.Editor edit = Settings2.getInstance(context).prefs.edit();
        edit.putString("mfe_preset", presetName);
        edit.apply();
        // Reloading right after apply makes the Settings2 fields reflect the stored name at once.
        Settings2.getInstance(context).load(context);
    }
}
