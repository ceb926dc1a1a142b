// Stand-in for ActionBarSherlock 4's com.actionbarsherlock.view.MenuItem: here the platform's own
// android.view.MenuItem under the name the older fragments use (see SherlockFragment).
package com.actionbarsherlock.view;

public interface MenuItem extends android.view.MenuItem {
}
