// Stand-in for ActionBarSherlock 4's com.actionbarsherlock.view.Menu: here the platform's own
// android.view.Menu under the name the older fragments use (see SherlockFragment).
package com.actionbarsherlock.view;

public interface Menu extends android.view.Menu {
}
