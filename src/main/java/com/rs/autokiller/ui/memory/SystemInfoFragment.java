/*
 * Builds a status screen showing the Android release, whether root is available and whether
 * busybox is present, each next to a colored check label. All the work happens once during
 * inflation: root and busybox are probed, then text and style are chosen for each case. The
 * busybox check label becomes clickable only on rooted devices without busybox, where it opens the
 * busybox page.
 */
package com.rs.autokiller.ui.memory;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rs.ads.RootUtils;
import com.rs.autokiller.R.id;
import com.rs.autokiller.R.layout;
import com.rs.autokiller.R.string;
import com.rs.autokiller.R.style;

public class SystemInfoFragment extends Fragment {
    private TextView rootedCheckLabel;
    private TextView rootedLabel;
    private TextView busyboxCheckLabel;
    private TextView busyboxLabel;
    private View rootView;
    /**
     * Both flags are probed once when the view is inflated and are not refreshed afterwards.
     */
    private boolean rooted;
    private boolean busybox;
    /**
     * Kept as a field so the busybox click listener can still use it after inflation returns.
     */
    Context context;

    public SystemInfoFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        rootView = inflater.inflate(
                layout.frg_system_info,
                container, false);

        rootedCheckLabel = (TextView) rootView.findViewById(id.memory_label_rooted_check);
        rootedLabel = (TextView) rootView.findViewById(id.memory_label_rooted);
        busyboxCheckLabel = (TextView) rootView.findViewById(id.memory_label_busybox_check);
        busyboxLabel = (TextView) rootView.findViewById(id.memory_label_busybox);

        rooted = RootUtils.isRooted();
        busybox = RootUtils.isBusyboxPresent();
        context = getActivity();

        TextView androidInfoLabel = (TextView) rootView.findViewById(id.memory_label_android_version);
        androidInfoLabel.setText("Android " + Build.VERSION.RELEASE);
        String rootedCheck;
        String rootedText;
        // Rooted shows the platform "ok" string in green; unrooted shows the "limited" string in
        // red.
        if (rooted) {
            rootedText = context.getString(string.rooted);
            rootedCheck = context.getString(android.R.string.ok);
            rootedCheckLabel.setTextAppearance(context, style.labelGreen);
        } else {
            rootedText = context.getString(string.notrooted);
            rootedCheck = context.getString(string.limited);
            rootedCheckLabel.setTextAppearance(context, style.labelRed);
        }
        rootedCheckLabel.setText(rootedCheck);
        rootedLabel.setText(rootedText);

        String busyboxCheck;
        String busyboxText;
        // There are three outcomes: busybox present gives "ok" in green; busybox missing with root
        // gives the "get it" text in yellow plus a click listener; busybox missing without root
        // gives "irrelevant" in yellow with no listener.
        if (busybox) {
            busyboxText = context.getString(string.busybox);
            busyboxCheck = context.getString(android.R.string.ok);
            busyboxCheckLabel.setTextAppearance(context, style.labelGreen);
        } else {
            busyboxText = context.getString(string.nobusybox);

            // Reads the rooted flag stored above instead of probing again.
            if (this.rooted) {
                busyboxCheck = context.getString(string.get_it);
                busyboxCheckLabel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RootUtils.openBusyboxPage(context);
                    }
                });
            } else {
                busyboxCheck = context.getString(string.irrelevant);
            }
            busyboxCheckLabel.setTextAppearance(context, style.labelYellow);
        }
        busyboxCheckLabel.setText(busyboxCheck);
        busyboxLabel.setText(busyboxText);

        return rootView;
    }
}
