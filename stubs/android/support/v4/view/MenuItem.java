// Stand-in for the ActionBarSherlock 3 fork of the support library's android.support.v4.view.MenuItem:
// the platform's android.view.MenuItem under the name the support fragments override with.
package android.support.v4.view;

public interface MenuItem extends android.view.MenuItem {
}
