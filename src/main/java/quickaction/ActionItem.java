package quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of the quick-action popup: a title with an icon.
 */
public class ActionItem {
	public String title;
	public Drawable icon;

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
