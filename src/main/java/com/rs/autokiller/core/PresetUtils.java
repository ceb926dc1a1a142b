/*
 * Builds the minfree presets offered to the user and turns them into parallel name and value
 * arrays for a menu. loadPresets collects the stock system values, six built-in presets scaled to
 * the device's RAM, and any stored custom setting. They are keyed 0 to 7, so the TreeMap yields
 * them in that order. buildMenu labels each entry with its last three values and can append an
 * entry for saving the current setting.
 */
package com.rs.autokiller.core;

import android.content.Context;

import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;

import java.util.TreeMap;

public final class PresetUtils {

    public static final class PresetMenu {
        public String[] names;
        public String[] values;

        public PresetMenu(final String[] n, final String[] v) {
            this.names = n;
            this.values = v;
        }
    }

    /**
     * Kind 1 scales the given values by getScale and re-parses the result, so setting and values
     * match. Other kinds keep the values as given. buildMenu reads values[3] to values[5], so an
     * entry needs at least six values.
     */
    public static final class PresetEntry {
        public String name;
        public String setting;
        public int[] values;
        public int kind;

        public PresetEntry(final String name, final int[] values, final int kind) {
            this.name = name;
            this.kind = kind;
            if(kind == 1) {
                // At a scale of 2, for example, Moderate's 7680 becomes 15360.
                this.setting = PresetUtils.scaleValues(AutoKillerUtils.joinSixInts(values), getScale());
                this.values = AutoKillerUtils.splitToSixInts(this.setting, ",");
            }
            else {
                this.setting = AutoKillerUtils.joinSixInts(values);
                this.values = values;
            }
        }
    }

    /**
     * Null until the first getScale call; after that, the same factor is returned for as long as
     * the class stays loaded.
     */
    private static Float cachedScale;

    // preset values are tuned for 512 MB; larger devices scale them up
    public static float getScale() {
        if(cachedScale == null) {
            MemoryReader reader = new MemoryReader();
            float totalMb = reader.getTotalMemoryMb();
            // Devices at or below 512 MB get a factor of 1, and a 2048 MB device gets 4.
            if(totalMb > 512.0f)
                cachedScale = totalMb / 512.0f;
            else
                cachedScale = 1.0f;
        }
        return cachedScale;
    }

    /**
     * customSetting must be non-null. When it is non-empty, one extra slot at the end holds it as
     * a kind 3 entry, so its value is not scaled. Each label is the entry name followed by its
     * fourth to sixth values, each formatted by formatPagesAsMb, in parentheses.
     */
    public static PresetMenu buildMenu(final TreeMap<Integer, PresetEntry> entries, final String customSetting) {
        final int count = entries.size();
        PresetEntry customEntry = null;
        String[] names;
        String[] values;
        if(!customSetting.equalsIgnoreCase("")) {
            customEntry = new PresetEntry("--save current as custom--", AutoKillerUtils.splitToSixInts(customSetting, ","), 3);
            names = new String[count + 1];
            values = new String[count + 1];
        }
        else {
            names = new String[count];
            values = new String[count];
        }
        int loopCount = 0;
        for(final PresetEntry e : entries.values()) {
            final String countNum = String.format(" (%s,%s,%s)", AutoKillerUtils.formatPagesAsMb(e.values[3], false), AutoKillerUtils.formatPagesAsMb(e.values[4], false), AutoKillerUtils.formatPagesAsMb(e.values[5], false));
            names[loopCount] = e.name + countNum;
            values[loopCount] = e.setting;
            ++loopCount;
        }
        if(customEntry != null) {
            names[loopCount] = customEntry.name;
            values[loopCount] = customEntry.setting;
        }
        return new PresetMenu(names, values);
    }

    /**
     * Multiplies each comma-separated number by scale and rounds it to the nearest integer; for
     * example, 1536 at 1.5 becomes 2304. Null or blank input, or a scale of 1 or less, returns the
     * input unchanged.
     */
    public static String scaleValues(final String values, final float scale) {
        final int one = (values == null || values.trim().equalsIgnoreCase("")) ? 1 : 0;
        if(one == 0 && scale > 1.0f) {
            final String[] split = values.split(",");
            final int[] mb = new int[split.length];
            int i = 0;
            for(int length = split.length; i < length; i++) {
                mb[i] = Math.round(Float.parseFloat(split[i]) * scale);
            }
            return AutoKillerUtils.joinSixInts(mb);
        }
        return values;
    }

    public static TreeMap<Integer, PresetUtils.PresetEntry> loadPresets(final Context context) {
        final TreeMap<Integer, PresetUtils.PresetEntry> result = new TreeMap<Integer, PresetUtils.PresetEntry>();
        // When splitToSixInts returns null for the stored stock setting, key 0 is left out and the
        // menu starts with Moderate.
        int[] stockValues = AutoKillerUtils.splitToSixInts(Settings2.getInstance(context).stockSetting, ",");
        if(stockValues != null) {
            result.put(0, new PresetUtils.PresetEntry("System default", stockValues, 0));
        }
        // Built-in presets use kind 1, so PresetEntry scales them to the device's RAM as they are
        // created.
        result.put(1, new PresetUtils.PresetEntry("Moderate", new int[] { 1536, 3072, 4096, 7680, 8960, 10240 }, 1));
        result.put(2, new PresetUtils.PresetEntry("Optimum", new int[] { 1536, 2048, 4096, 10240, 12800, 15360 }, 1));
        result.put(3, new PresetUtils.PresetEntry("Strict", new int[] { 1536, 2048, 4096, 15360, 17920, 20480 }, 1));
        result.put(4, new PresetUtils.PresetEntry("Aggressive", new int[] { 1536, 3072, 4096, 21000, 23000, 25000 }, 1));
        result.put(5, new PresetUtils.PresetEntry("Extreme", new int[] { 1536, 3072, 4096, 38400, 40960, 43520 }, 1));
        result.put(6, new PresetUtils.PresetEntry("Ultimate", new int[] { 1536, 3072, 4096, 51200, 57600, 64000 }, 1));
        if(!Settings2.getInstance(context).customSetting.trim().equalsIgnoreCase("")) {
            final int[] values = AutoKillerUtils.splitToSixInts(Settings2.getInstance(context).customSetting, ",");
            if(values != null) {
                // Kind 2 keeps the stored custom values exactly as saved, without scaling.
                result.put(7, new PresetUtils.PresetEntry("Custom", values, 2));
            }
        }
        return result;
    }
}
