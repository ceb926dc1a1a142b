// Stand-in for ActionBarSherlock 4's com.actionbarsherlock.view.MenuInflater: the platform's
// android.view.MenuInflater, which fills the (platform) menu the Sherlock fragments are given.
package com.actionbarsherlock.view;

import android.content.Context;

public class MenuInflater extends android.view.MenuInflater {
    public MenuInflater(Context context) {
        super(context);
    }
}
