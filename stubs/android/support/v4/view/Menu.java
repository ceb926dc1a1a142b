// Stand-in for the ActionBarSherlock 3 fork of the support library's android.support.v4.view.Menu:
// the platform's android.view.Menu under the name the support fragments override with.
package android.support.v4.view;

public interface Menu extends android.view.Menu {
}
