// Stand-in for the ActionBarSherlock 3 fork of the support library's android.support.v4.app.Fragment:
// the platform's android.app.Fragment, whose menu callbacks also reach the fork's overloads that take
// android.support.v4.view.Menu/MenuItem (the platform menus under those names).
package android.support.v4.app;

import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.MenuInflater;

import com.actionbarsherlock.internal.view.MenuWrapper;

public class Fragment extends android.app.Fragment {

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        onCreateOptionsMenu(MenuWrapper.wrap(Menu.class, menu), inflater);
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
