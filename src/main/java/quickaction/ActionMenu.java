/*
 * Builds a horizontal popup from the added entries each time show is called and reports clicks by
 * index. Items keep their insertion order; show turns each into a white-text TextView with its
 * icon above the title, puts them in a dark LinearLayout and drops the window below the anchor. A
 * click dismisses the window first, then calls the listener if one is set, passing that entry's
 * index in the list.
 */
package quickaction;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Quick-action popup shown next to a row icon; a click on an entry closes it and reports the
 * entry's position (the order the items were added in).
 */
public class ActionMenu {

	public interface OnActionItemClickListener {
		void onItemClick(int position);
	}

	private final Context context;
	private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow window;

	public ActionMenu(Context context) {
		this.context = context;
	}

	public final void addActionItem(ActionItem item) {
		items.add(item);
	}

	public final void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public final void show(View anchor) {
		LinearLayout row = new LinearLayout(context);
		row.setBackgroundColor(0xff303030);
		for (int i = 0; i < items.size(); i++) {
			// Copied into a final local so each click handler keeps its own index rather than the
			// loop counter's last value.
			final int position = i;
			TextView entry = new TextView(context);
			entry.setText(items.get(i).title);
			entry.setTextColor(0xffffffff);
			entry.setPadding(12, 8, 12, 8);
			entry.setCompoundDrawablesWithIntrinsicBounds(null, items.get(i).icon, null, null);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the field at click time, when it holds the window created at the end
					// of show.
					window.dismiss();
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
			row.addView(entry);
		}
		// The last argument makes the window focusable, so it takes key input such as back.
		window = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, here fully transparent, together with outside-touchable lets a
		// touch outside the popup close it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
	}
}
