/*
 * Builds each row of the process list screens from the vw_row layout, reusing a recycled row when
 * one is given. It caches the row's views in a ProcessRowHolder kept as the row's tag. The
 * activity's bindRow fills the row from the entry, and the activity's inflater creates new rows;
 * the context only goes to the superclass.
 */
package com.rs.autokiller.processmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rs.autokiller.R;
import com.rs.autokiller.processmanager.info.ProcessEntry;

import java.util.ArrayList;

/**
 * Rows of the process list screens; the screen fills each row through bindRow.
 */
final class ProcessListAdapter extends ArrayAdapter<ProcessEntry> {
	private final ProcessListAbstract activity;

	@SuppressWarnings("unchecked")
	ProcessListAdapter(ProcessListAbstract activity, Context context, ArrayList list) {
		super(context, R.layout.vw_row, list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ProcessRowHolder holder;
		// With no recycled row, one is inflated without attaching, as the list adds the row
		// itself.
		if (row == null) {
			row = activity.mInflater.inflate(R.layout.vw_row, parent, false);
			holder = new ProcessRowHolder();
			holder.row = row;
			holder.icon = (ImageView) row.findViewById(R.id.icon);
			holder.name = (TextView) row.findViewById(R.id.ptitle);
			holder.memory = (TextView) row.findViewById(R.id.pmem);
			holder.details = (TextView) row.findViewById(R.id.pstatus);
			holder.importance = (TextView) row.findViewById(R.id.pdetails);
			row.setTag(holder);
		} else {
			holder = (ProcessRowHolder) row.getTag();
		}
		activity.bindRow(getItem(position), holder);
		return row;
	}
}
