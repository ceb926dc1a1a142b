/*
 * Holds a context together with a preset row's title and check box views, so listeners can reach
 * both settings and widgets.
 */
package com.rs.autokiller.ui.dialog;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

public final class PresetRowHolder {
    public final Context context;
    public TextView title;
    public CheckBox checkBox;

    public PresetRowHolder(Context context) {
        this.context = context;
    }
}
