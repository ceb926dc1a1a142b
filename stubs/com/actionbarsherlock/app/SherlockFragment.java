// Stand-in for ActionBarSherlock 4's com.actionbarsherlock.app.SherlockFragment: the platform's
// android.app.Fragment (any activity hosts it), whose menu callbacks also reach the overloads that take
// the library's Menu/MenuInflater/MenuItem (the platform menus under those names).
package com.actionbarsherlock.app;

import com.actionbarsherlock.internal.view.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SherlockFragment extends android.app.Fragment {

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        onCreateOptionsMenu(MenuWrapper.wrap(Menu.class, menu), new MenuInflater(getActivity()));
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(MenuWrapper.wrap(MenuItem.class, item));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
