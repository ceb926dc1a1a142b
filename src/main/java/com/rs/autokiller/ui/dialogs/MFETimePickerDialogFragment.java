/*
 * Offers a fixed list of minute intervals as a dialog and sends the click and cancel events to
 * listeners that hold this fragment. The labels are built from minuteIntervals, and getIntervals
 * exposes that same array so a clicked position can be mapped back to minutes. saveInterval stores
 * an int under "mfe_time_interval" and reloads Settings2, and sendTimerMessage posts message
 * 7 to the activity's handler.
 */
package com.rs.autokiller.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.Settings2;

import o.MfeTimeCancelListener;
import o.MfeTimeClickListener;

public final class MFETimePickerDialogFragment extends SherlockDialogFragment {
	private Handler handler;
	/**
	 * The positions of the labels match these indices; getIntervals returns this array itself, not
	 * a copy.
	 */
	private final static int[] minuteIntervals = new int[] {5, 15, 30, 45, 60, 120};
	
    public static MFETimePickerDialogFragment newInstance() {
    	MFETimePickerDialogFragment dialog = new MFETimePickerDialogFragment();
	    return dialog;
	}

	@Override
	public final void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Set on attach; sendTimerMessage needs it, so the dialog must be attached first.
	    handler = ((MainActivity)activity).uiHandler;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
		builder.setTitle( getActivity().getString(R.string.title_mfe_time_picker) );
		builder.setItems(buildIntervalLabels(), new MfeTimeClickListener(this)).setOnCancelListener(new MfeTimeCancelListener(this));
		
		return builder.create();
    }
    
    private String[] buildIntervalLabels() {
    	String[] labels = new String[minuteIntervals.length];
    	int index = 0;

    	final String mins = getString(R.string.minutes);
    	for (int minutes:minuteIntervals) {
    		// For example, 120 becomes "120 " followed by the localized minutes string; the number
    		// is formatted in the default locale.
    		labels[index++] = String.format("%d %s", minutes, mins);
    	}

    	return labels;
    }

	public static void saveInterval(MFETimePickerDialogFragment timerFragment, int interval) {
	    // Stores the value exactly as the caller passes it, commits synchronously and then
	    // reloads, so later reads of Settings2 see the new value.
	    SharedPreferences.Editor editor = Settings2.getInstance(timerFragment.getActivity()).prefs.edit();
	    editor.putInt("mfe_time_interval", interval);
	    editor.commit();
		Settings2.getInstance(timerFragment.getActivity()).load(timerFragment.getActivity());
	}

	public static void sendTimerMessage(MFETimePickerDialogFragment timerFragment) {
		Message message = new Message();
		// Carries no data; the handler only learns that this event occurred.
		message.what = 7;
		timerFragment.handler.sendMessage(message);
	}
	
	public static int[] getIntervals() {
		return minuteIntervals;
	}
}
