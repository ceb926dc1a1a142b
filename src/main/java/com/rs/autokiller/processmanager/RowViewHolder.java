/*
 * Caches the views of one inflated row so that rebinding skips repeated findViewById lookups.
 */
package com.rs.autokiller.processmanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one process row.
 */
final class RowViewHolder {
	ImageView icon;
	TextView title;
	TextView memory;
	TextView pid;
	TextView extra;
	View container;
}
