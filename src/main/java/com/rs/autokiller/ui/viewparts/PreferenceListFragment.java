/*
 * A ListView subclass that adds no behaviour of its own, so it can be named in XML layouts.
 */
package com.rs.autokiller.ui.viewparts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PreferenceListFragment extends ListView {

    public PreferenceListFragment(Context context,AttributeSet attrs) {
        // Layout inflation calls this constructor; it delegates with a default style of zero.
        this(context, attrs, 0);
    }

    @SuppressWarnings("unused")
    public PreferenceListFragment(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

}
