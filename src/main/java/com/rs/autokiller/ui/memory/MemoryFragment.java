/*
 * Hosts the memory tab. It shows root-related error banners, lays a no-root overlay over the
 * minfree fragment, and on unrooted devices adds the minfree emulator fragment once under a fixed
 * tag. As an Observer, update relabels the minfree preset as custom. While the pager is on its
 * first page it replaces the options menu with settings, help and donate items and handles those
 * selections.
 */
package com.rs.autokiller.ui.memory;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.ads.AppUtils;
import com.rs.ads.EventNames;
import com.rs.ads.LicenseChecker;
import com.rs.ads.RootUtils;
import com.rs.autokiller.MainActivity;
import com.rs.autokiller.MyApplication;
import com.rs.autokiller.R;
import com.rs.autokiller.R.id;
import com.rs.autokiller.R.layout;
import com.rs.autokiller.R.string;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.ui.TabPagerAdapter;

import java.util.Observable;
import java.util.Observer;

public final class MemoryFragment extends Fragment implements
        TabPagerAdapter.TitleSource, Observer {
    /**
     * Used to find an emulator fragment that was already added, so that inflating the view again
     * does not add a second copy.
     */
    private static String emulatorFragmentTag = "frg_emulator";
    private View rootView;

    private RelativeLayout systemErrorContainer;
    /**
     * Returned by getTitle but never assigned in this class, so it is null unless set elsewhere.
     */
    public static String title;

    public static MemoryFragment newInstance() {
        return new MemoryFragment();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(layout.frg_memory, container, false);

        systemErrorContainer = (RelativeLayout) rootView.findViewById(id.system_error_container);

        // The error label is always added to the container; only its visibility depends on root.
        systemErrorContainer.addView(AutoKillerUtils.createErrorLabel(getActivity(), getActivity().getString(string.tv_memory_layout_system_error_message)));

        boolean rooted = RootUtils.isRooted();
        if (rooted) {
            systemErrorContainer.setVisibility(View.GONE);
        } else {
            systemErrorContainer.setVisibility(View.VISIBLE);
        }

        RelativeLayout minfreeEmulatorErrorContainer;
        minfreeEmulatorErrorContainer = (RelativeLayout) rootView.findViewById(id.minfree_emulator_error_container);

        minfreeEmulatorErrorContainer.addView(AutoKillerUtils.createErrorLabel(getActivity(), getActivity().getString(string.tv_memory_layout_minfree_emulator_error_message)));

        // Root is probed again, and this result alone controls the emulator error banner.
        rooted = RootUtils.isRooted();
        if (rooted) {
            minfreeEmulatorErrorContainer.setVisibility(View.GONE);
        } else {
            minfreeEmulatorErrorContainer.setVisibility(View.VISIBLE);
        }

        // When the minfree fragment is found under minfree_fragment and the device is not rooted,
        // a no-root overlay is added into its minfree_container.
        MinfreeFragment frgMinfree = (MinfreeFragment) getChildFragmentManager().findFragmentById(id.minfree_fragment);
        if (frgMinfree != null) {
            // A setting applied in the advanced editor reaches update() below.
            ((MinfreeAdvancedFragment) frgMinfree.getChildFragmentManager().findFragmentById(id.frg_adv_minfree)).applied.addObserver(this);
            if (!RootUtils.isRooted()) {
                RelativeLayout minfreeContainer = (RelativeLayout) frgMinfree.getView().findViewById(id.minfree_container);
                minfreeContainer.addView(AutoKillerUtils.createNoRootOverlay(getActivity()));
            }
        }
        // The transaction is always completed below, even when the emulator fragment is not added.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        //Make sure we don't display duplicates
        if (!RootUtils.isRooted() && getChildFragmentManager().findFragmentByTag(emulatorFragmentTag) == null) {
            // The minfree emulator is only shown on devices without root
            transaction.add(id.minfree_emulator_fragment_container,
                    MinfreeEmulatorFragment.newInstance(), emulatorFragmentTag);
            // Send an event only when the screen is intially displayed
            MyApplication.getTracker()
                    .send(new HitBuilders.EventBuilder()
                            .setCategory(EventNames.UI_ACTION)
                            .setAction(EventNames.GENERAL)
                            .setLabel("minfree emulator displayed")
                            .build());
        }
        transaction.commit();

        return rootView;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is replaced only while the pager exists and is on item 0; otherwise it stays as
        // the superclass left it. Donate is disabled only when both the pro flag and isPro() are
        // true.
        if (((MainActivity) getActivity()).pager != null) {
            if (((MainActivity) getActivity()).pager.getCurrentItem() == 0) {
                menu.clear();
                inflater.inflate(R.menu.autokiller, menu);
                if (LicenseChecker.pro && LicenseChecker.isPro()) {
                    menu.findItem(R.id.m_ak_donate).setEnabled(false);
                }
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Unlisted ids fall through, and every selection returns the superclass result rather than
        // true.
        switch (item.getItemId()) {
            case R.id.m_ak_settings:
                Intent intent = new Intent(getActivity(), AutoKillerPreferencesActivity.class);
                startActivity(intent);
                break;
            case R.id.m_ak_help:
                // Asks the host to show dialog id 1.
                getActivity().showDialog(1);
                break;
            case R.id.m_ak_donate:
                AppUtils.openProVersionStore(getActivity());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Ignores both arguments. On rooted devices it sets the custom preset label through
        // setPresetType, which also starts a fresh config read.
        if (RootUtils.isRooted()) {
            MinfreeFragment frgMinfree = (MinfreeFragment) getChildFragmentManager().findFragmentById(id.minfree_fragment);
            if (frgMinfree != null) {
                frgMinfree.setPresetType(getActivity().getString(string.tv_memory_custom_preset_label));
            }
        }
    }
}
