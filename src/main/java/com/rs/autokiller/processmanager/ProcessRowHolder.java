/*
 * Keeps one row's views so they are looked up once, at inflation, not at every bind.
 */
package com.rs.autokiller.processmanager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one process row.
 */
final class ProcessRowHolder {
	ImageView icon;
	TextView name;
	TextView memory;
	TextView details;
	TextView importance;
	View row;
}
