/*
 * A fragment that only inflates the tweaks layout as its view and keeps no state or logic.
 */
package com.rs.autokiller.ui.viewparts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rs.autokiller.R;

public final class TweaksFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tweaks_layout, container, false);
    }
}
