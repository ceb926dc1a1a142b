/*
 * Shows a cancelable yes/no confirmation as soon as the activity starts, and finishes the activity
 * on every way out. Yes calls AutoKillerUtils.restartAndroidFromWidget before finishing, no
 * cancels the dialog, and a back-press cancellation goes through the cancel listener. onCreate
 * asks for dialog id 0 through the managed showDialog mechanism, which makes the framework call
 * onCreateDialog to build it.
 */
package com.rs.autokiller.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerUtils;

public final class QuickRestartActivity extends AppCompatActivity
{
	private Context hostContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		hostContext = this;
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The id is not inspected, so any requested dialog id yields this same confirmation
		// dialog.
		super.onCreateDialog(id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_restart)).setTitle(getString(R.string.dialog_areyousure)).setCancelable(true).setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// hostContext is used because inside the listener "this" is the listener, not the
				// activity. restartAndroidFromWidget toasts "restarting", or that pro is needed.
				AutoKillerUtils.restartAndroidFromWidget(hostContext);
				finish();
			}
		}).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Reached on back-press and also through dialog.cancel() in the negative button
				// handler.
				finish();
			}
		});
		return builder.create();
	}
}
