/*
 * Builds each list row from the vw_row layout, reusing a recycled row when the list hands one
 * back. It caches the row's views in a RowViewHolder stored as the row's tag. Filling the row from
 * the entry is left to the fragment's bindRow, so the adapter only inflates rows and looks up
 * their views.
 */
package com.rs.autokiller.processmanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rs.autokiller.R;
import com.rs.autokiller.processmanager.info.ProcessEntry;

import java.util.ArrayList;

/**
 * Rows of the process pages; the page fills each row through bindRow.
 */
final class ProcessAdapter extends ArrayAdapter<ProcessEntry> {
	private final ProcessListFragmentAbstract fragment;

	@SuppressWarnings("unchecked")
	ProcessAdapter(ProcessListFragmentAbstract fragment, Activity activity, ArrayList list) {
		super(activity, R.layout.vw_row, list);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RowViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated without attaching,
		// since the list adds the row itself.
		if (row == null) {
			row = fragment.mInflater.inflate(R.layout.vw_row, parent, false);
			holder = new RowViewHolder();
			holder.container = row;
			holder.icon = (ImageView) row.findViewById(R.id.icon);
			holder.title = (TextView) row.findViewById(R.id.ptitle);
			holder.memory = (TextView) row.findViewById(R.id.pmem);
			holder.pid = (TextView) row.findViewById(R.id.pstatus);
			holder.extra = (TextView) row.findViewById(R.id.pdetails);
			row.setTag(holder);
		} else {
			holder = (RowViewHolder) row.getTag();
		}
		fragment.bindRow(getItem(position), holder);
		return row;
	}
}
