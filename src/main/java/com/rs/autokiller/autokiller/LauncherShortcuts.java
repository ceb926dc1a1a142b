/*
 * Plays two roles, chosen by the action of the launching intent. When a launcher asks to create a
 * shortcut, it lists the saved presets in a dialog and returns a shortcut intent that points back
 * to this same activity, with the chosen preset's value as an extra. When that shortcut is opened
 * later, onCreate reads the extra, passes it to AutoKillerUtils.applyProfileByName and finishes at
 * once. The presets are loaded in onCreate before either path runs, so the dialog can build its
 * menu from them.
 */
package com.rs.autokiller.autokiller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.autokiller.MyApplication;
import com.rs.autokiller.R;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.ads.EventNames;

import java.util.TreeMap;

/**
 * Dummy activity that's used to create desktop shortcuts for
 * preset launches. It also handles the actual launch when
 * shortcuts are used.
 */
public class LauncherShortcuts extends AppCompatActivity {

	/**
	 * Filled once in onCreate and read only by the dialog; the Integer keys keep the presets
	 * sorted by key.
	 */
	private final TreeMap<Integer, PresetUtils.PresetEntry> presetMap = new TreeMap<Integer, PresetUtils.PresetEntry>();
	private Context context;

	private String presetName, shortcutName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		final Intent intent = getIntent();
		final String action = intent.getAction();

		// populate the preset map
		presetMap.putAll(PresetUtils.loadPresets(context));

		// either the launcher asks for a new shortcut or an existing shortcut was used
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			// Id 0 is the only id onCreateDialog builds a dialog for; any other id returns null.
			showDialog(0);
		} else {
			// This key must match the extra written into the shortcut intent in the dialog's click
			// handler.
			if (intent.getStringExtra("com.rs.autokiller.LauncherShortcuts.Preset") != null) {
				presetName = intent.getStringExtra("com.rs.autokiller.LauncherShortcuts.Preset");
				AutoKillerUtils.applyProfileByName(context, presetName);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			// menu.names and menu.values are parallel arrays, so the clicked index picks the label
			// and the value of the same preset.
			final PresetUtils.PresetMenu menu = PresetUtils.buildMenu(presetMap, "");
			builder.setTitle("Pick a preset");
			builder.setItems(menu.names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					final Intent shortcutIntent;

					shortcutName = menu.names[which];
					presetName = menu.values[which];

					MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(EventNames.SYSTEM).setAction(EventNames.GENERAL).setLabel("Preset shortcut is created").build());

					final Intent result = new Intent();
					shortcutIntent = new Intent(Intent.ACTION_MAIN);
					// The explicit component brings the shortcut back to this activity. Its action
					// is ACTION_MAIN, not ACTION_CREATE_SHORTCUT, so onCreate takes the
					// apply-preset branch.
					shortcutIntent.setClassName(LauncherShortcuts.this, LauncherShortcuts.this.getClass().getName());
					shortcutIntent.putExtra("com.rs.autokiller.LauncherShortcuts.Preset", presetName);
					result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					result.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

					final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
							LauncherShortcuts.this,
							R.drawable.icon);

					result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

					// The launcher receives the intent, name and icon in this result and builds
					// the shortcut from them.
					setResult(RESULT_OK, result);
					finish();
				}
			});

			// Dismissing the list returns RESULT_CANCELED, so the launcher gets no shortcut data.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});

			dialog = builder.create();
			break;
		}
		return dialog;
	}

}
