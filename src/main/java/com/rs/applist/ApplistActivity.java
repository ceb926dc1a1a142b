/*
 * Shows a scrollable list of recommended apps and opens the store page of the one tapped. The list
 * leaves out any entry whose package matches the running app. onCreate builds the entries and
 * hands the same list to AppAdapter. The adapter reuses row views through ViewHolder and asks the
 * activity's PackageManager whether each app is installed every time a row is bound. A tap logs an
 * analytics event and then launches an ACTION_VIEW intent for the store URL.
 */
package com.rs.applist;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.autokiller.R;
import com.rs.ads.AppConstants;
import com.rs.ads.BaseApplication;
import com.rs.ads.EventNames;

import java.util.ArrayList;

public class ApplistActivity extends ListActivity {
    private LayoutInflater inflater;
    private AppAdapter adapter;
    private PackageManager packageManager;
    private Context context;
    private String packageName;
    /**
     * Filled once in onCreate and passed by reference to the adapter, so the adapter and the click
     * handler read the same entries, in the order they were added.
     */
    private final ArrayList<AppEntry> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        packageName = getPackageName();
        packageManager = getPackageManager();

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each recommendation is skipped when its package equals this app's own package, compared
        // case-insensitively, so the app never recommends itself; running as com.rs.autorun, for
        // example, the list holds five rows.
        if (!packageName.equalsIgnoreCase("com.rs.autokiller")) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_app_autokiller);
            apps.add(new AppEntry(icon, "com.rs.autokiller", "AutoKiller Memory Optimizer", "Speed up android's inner memory routines"));
        }
        if (!packageName.equalsIgnoreCase("com.rs.autorun")) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_app_autorun);
            apps.add(new AppEntry(icon, "com.rs.autorun", "Autorun Manager", "Control application startups"));
        }
        if (!packageName.equalsIgnoreCase("com.eclipsim.gpsstatus2")) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_app_gps);
            apps.add(new AppEntry(icon, "com.eclipsim.gpsstatus2", "GPS Status & Toolbox", "The ultimate gps toolbox"));
        }
        if (!packageName.equalsIgnoreCase("com.latedroid.juicedefender")) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_app_juice);
            apps.add(new AppEntry(icon, "com.latedroid.juicedefender", "Juice Defender", "Reclaim your battery! Save power and extend battery life"));
        }
        if (!packageName.equalsIgnoreCase("com.exampledev.TitaniumBackup")) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_app_titanium);
            apps.add(new AppEntry(icon, "com.exampledev.TitaniumBackup", "Titanium Backup", "The ultimate backup tool"));
        }
        if (!packageName.equalsIgnoreCase("com.exampledev.MediaSync")) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_app_timedia);
            apps.add(new AppEntry(icon, "com.exampledev.MediaSync", "Titanium Media Sync", "Syncing your files to/from Dropbox & FTP"));
        }

        // The layout id goes to ArrayAdapter, but getView inflates the row itself, so
        // ArrayAdapter's default text binding is not used.
        adapter = new AppAdapter(context, R.layout.app_row, apps);

        setListAdapter(adapter);

        ListView lv = getListView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared apps list directly, because the adapter wraps
                // that list.
                AppEntry item = adapter.getItem(position);

                getApplication();
                // The event is sent before the intent starts, so a tap is counted even when no app
                // can open the link.
                BaseApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(EventNames.UI_ACTION)
                        .setAction(EventNames.CLICK)
                        .setLabel("recommended app clicked: " + item.title)
                        .build());

                try {
                    // The referrer value is URL-encoded (%3D for '=', %26 for '&'), so the whole
                    // utm string stays one parameter, with this app's package as the medium.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + item.pkg + "&referrer=utm_source%3Dcom.rs.applist%26utm_medium%3D" + packageName)));
                } catch (ActivityNotFoundException e) {
                    // When no app handles the intent, only a warning is logged and the list stays
                    // open.
                    Log.w(AppConstants.TAG, "Couldn't start market", e);
                }
            }
        });
    }


    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    final static class ViewHolder {
        RelativeLayout row;
        TextView topLeft;
        TextView topRight;
        TextView bottomLeft;
        TextView bottomRight;
        ImageView icon;
    }

    final class AppEntry {
        public String title;
        public String description;
        public String pkg;
        public Drawable icon;

        public AppEntry(Drawable icon, String pkg, String title, String description) {
            this.icon = icon;
            this.pkg = pkg;
            this.title = title;
            this.description = description;
        }

        /**
         * Reports true when PackageManager finds the package and false when it throws
         * NameNotFoundException; getView calls it on every bind, so the status is refreshed as
         * rows scroll back in.
         */
        public final boolean isInstalled() {
            try {
                PackageInfo info = packageManager.getPackageInfo(pkg, 0);
                String name = info.versionName;
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    final class AppAdapter extends ArrayAdapter<AppEntry> {
        private final ArrayList<AppEntry> entries;

        public AppAdapter(Context context, int textViewResourceId, ArrayList<AppEntry> entries) {
            super(context, textViewResourceId, entries);
            this.entries = entries;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final ViewHolder holder;
            // A row is inflated only when there is no view to recycle; the holder stored as its
            // tag is read back on reuse.
            if (v == null) {
                v = inflater.inflate(R.layout.app_row, null);
                holder = new ViewHolder();
                holder.row = (RelativeLayout) v;
                holder.icon = (ImageView) v.findViewById(R.id.raIcon);

                holder.topLeft = (TextView) v.findViewById(R.id.raTopLeft);
                holder.topRight = (TextView) v.findViewById(R.id.raTopRight);

                holder.bottomLeft = (TextView) v.findViewById(R.id.raBottomLeft);
                holder.bottomRight = (TextView) v.findViewById(R.id.raBottomRight);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Reads from the same list the activity filled, so the position matches
            // adapter.getItem.
            final AppEntry entry = entries.get(position);
            if (entry != null) {
                // Each view is null-checked, so the row layout may omit any of them.
                if (holder.icon != null) {
                    holder.icon.setImageDrawable(entry.icon);
                }
                if (holder.topLeft != null) {
                    holder.topLeft.setText(entry.title);
                    // Marks the title selected, the state a TextView needs for marquee scrolling
                    // if its layout uses that ellipsize mode.
                    holder.topLeft.setSelected(true);
                }
                if (holder.topRight != null) {
                    // Hidden on every bind, so a recycled row never shows this field.
                    holder.topRight.setVisibility(View.GONE);
                }
                if (holder.bottomLeft != null) {
                    holder.bottomLeft.setText(entry.description);
                    holder.bottomLeft.setTextColor(Color.YELLOW);
                }
                if (holder.bottomRight != null) {
                    // An empty string is set rather than skipping the call, so a recycled row does
                    // not keep a stale "Installed".
                    holder.bottomRight.setText(entry.isInstalled() ? "Installed" : "");
                }
            }

            return v;
        }
    }
}
