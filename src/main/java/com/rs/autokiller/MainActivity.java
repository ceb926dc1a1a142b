/*
 * Main screen: a ViewPager over the static fragments array, a custom action bar showing free RAM,
 * and a bottom banner ad. onCreate builds the UI, registers DelayedCheckHandler with
 * LicenseChecker and starts StartupTask, which runs launch checks on a background thread and posts
 * each resulting dialog back through runOnUiThread and showDialog ids that onCreateDialog builds.
 * While resumed, RefreshTimerTask sends message 2 every three seconds to MessageHandler, which
 * refreshes the RAM label; MessageHandler also routes preset messages to child fragments of tab 0.
 * checkProVersion decides proValid, which onStart, onStop and showAd use to attach or detach the
 * banner.
 */
package com.rs.autokiller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.rs.ads.AdManager;
import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.EventNames;
import com.rs.ads.IntentUtils;
import com.rs.ads.LicenseChecker;
import com.rs.ads.RootUtils;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.core.EmulatorAlarm;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.core.PresetRepository;
import com.rs.autokiller.core.PresetUtils;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.KernelTweaks;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.ui.TabPagerAdapter;
import com.rs.autokiller.ui.dialog.CustomPresetDialog;
import com.rs.autokiller.ui.dialog.PresetRowHolder;
import com.rs.autokiller.ui.dialog.StartDialogToggleListener;
import com.rs.autokiller.ui.memory.MemoryFragment;
import com.rs.autokiller.ui.memory.MinfreeEmulatorFragment;
import com.rs.autokiller.ui.memory.MinfreeFragment;
import com.rs.autokiller.ui.process.ProcessListFragment2;
import com.rs.autokiller.ui.process.RunningProcessFragment;
import com.rs.autokiller.ui.tweaks.TweaksFragment;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it outlives any one activity: after recreation in the same process it still holds
     * the earlier instances, and the size() == 0 check in onCreate fills it only once per process.
     * Keys 0 to 3 are the tab slots.
     */
    public static SparseArray<androidx.fragment.app.Fragment> fragments = new SparseArray<>();
    public ViewPager pager;
    public TabPagerAdapter pagerAdapter;
    /**
     * Background timer ticks reach the UI thread through this handler; it holds the activity only
     * weakly.
     */
    public final Handler uiHandler = new MessageHandler(this);
    /**
     * Read only when dialog 8 is created; a caller sets these before showDialog(8), and the
     * removeDialog(8) on Close makes the next showDialog(8) read them again.
     */
    public static CharSequence dialogTitle;
    public static Drawable dialogIcon;
    public static CharSequence dialogMessage;
    /**
     * Set by reportAppMode to 1, 2 or 4 and stored under app_old_mode_pref so a change of mode is
     * reported once.
     */
    int appMode = 1;
    private Context appContext;
    private ActionBar actionBar;
    private TextView freeRamText;
    private FrameLayout bannerContainer;
    /**
     * True on the ad-supported path of checkProVersion and false on the pro path; the delayed ad
     * runnable and onStart/onStop attach or detach the banner only while it is true.
     */
    private Boolean proValid = false;
    /**
     * A Timer cannot be rescheduled after cancel, so onResume creates a new one each time and
     * onPause cancels it.
     */
    private Timer refreshTimer;
    /**
     * Set from the launching or new intent and consumed once in onResume, where the pager switches
     * to the running-process tab.
     */
    private boolean processTabRequested = false;
    /**
     * Registered with LicenseChecker in onCreate; each of its messages reruns checkProVersion and
     * reportAppMode.
     */
    private final DelayedCheckHandler delayedCheckHandler = new DelayedCheckHandler(this);
    private AdManager adManager;

    /**
     * Stores under "szorakozott" whether the message is longer than three characters, then returns
     * amusementShown after reloading Settings2. For "abc" it stores false, for a longer package
     * name it stores true. It is called while building a tracker label, so its write happens as a
     * side effect of that string concatenation.
     */
    private boolean recordLookupFailure(String message) {
        SharedPreferences.Editor editor = Settings2.getInstance(this.appContext).prefs.edit();
        editor.putBoolean("szorakozott", message.length() > 3);
        editor.apply();
        return Settings2.getInstance(this.appContext).load(this.appContext).amusementShown;
    }

    /**
     * Called from onCreate and for each message 2 from the refresh timer; the label is the string
     * resource formatted with MemoryReader's available-memory figure.
     */
    private void updateFreeRamText() {
        this.freeRamText.setText(String.format(getString(R.string.actionbar_free_ram_content),
                MemoryReader.getAvailableMemoryMb(this.appContext)));
    }

    /**
     * If LicenseChecker reports pro, two cases: with "csibesz" set and more than six startups the
     * pro flag and donor name are cleared and dialog 14 is shown, after which execution continues
     * into the ad-supported path below; otherwise proValid is cleared, the banner is removed, the
     * pro icon is shown and the method returns. Without pro, proValid is set, the banner is
     * scheduled, the normal icon is shown and, if a finished version check found pro disabled,
     * dialog 12 appears.
     */
    private void checkProVersion() {
        if (LicenseChecker.pro && LicenseChecker.isPro()) {
            if (PreferenceManager.getDefaultSharedPreferences(this.appContext).getBoolean("csibesz", false)
                    && Settings2.getInstance(this.appContext).startupCount > 6) {
                LicenseChecker.pro = false;
                LicenseChecker.saveDonorName(this.appContext, "");
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(EventNames.SYSTEM).setAction(EventNames.GENERAL).setLabel("csibészkedett").build());
                showDialog(14);
            } else {
                this.proValid = false;
                hideAd();
                Drawable drawable;
                try {
                    // After a completed version check the icon comes from the installed pro
                    // package; if that package cannot be found the catch below falls back to the
                    // bundled pro drawable.
                    if (LicenseChecker.versionChecked) {
                        drawable = getPackageManager().getApplicationIcon(AppConstants.PACKAGE_NAME + ".pro");
                    } else {
                        drawable = getResources().getDrawable(R.drawable.ic_pro_version);
                    }
                } catch (PackageManager.NameNotFoundException e2) {
                    // recordLookupFailure runs while this label is built, so the failure also
                    // leaves its flag in the settings, and the label carries the returned
                    // amusementShown value.
                    MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(EventNames.SYSTEM).setAction(EventNames.GENERAL).setLabel("Application not found - szorakozott MA: " + e2.getMessage() + " " + recordLookupFailure(e2.getMessage())).build());
                    Log.e(AppConstants.LOG_TAG, "Application not found " + AutoKillerUtils.persistFlag(this.appContext, e2.getMessage()), e2);
                    drawable = getResources().getDrawable(R.drawable.ic_pro_version);
                }
                ((ImageView) this.actionBar.getCustomView().findViewById(R.id.home_icon)).setImageDrawable(drawable);
                return;
            }
        }
        this.proValid = true;
        showAd();
        ((ImageView) this.actionBar.getCustomView().findViewById(R.id.home_icon)).setImageDrawable(getResources().getDrawable(R.drawable.icon));
        // Dialog 12 needs both a completed version check and proEnabled false. showDialog can
        // throw BadTokenException when the window token is no longer valid; that case is only sent
        // to the tracker and no dialog appears.
        if (LicenseChecker.versionChecked && !LicenseChecker.proEnabled) {
            try {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(EventNames.SYSTEM).setAction(EventNames.GENERAL).setLabel("PRO validation was not successful").build());
                showDialog(12);
            } catch (WindowManager.BadTokenException e) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(EventNames.SYSTEM).setAction(EventNames.GENERAL).setLabel("bad token, isFinishing() is not enough").build());
            }
        }
    }

    /**
     * Removes the banner through AdManager; called on the pro path and from onStop while proValid
     * is true.
     */
    private void hideAd() {
        this.adManager.detachAdvertisement(this.bannerContainer);
    }

    /**
     * The banner is attached one second later on uiHandler. Because proValid and isFinishing are
     * read when the runnable runs, a switch to pro or a finishing activity within that second
     * skips the attach.
     */
    private void showAd() {

        this.uiHandler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                if (proValid && !isFinishing()) {
                    AdManager manager = adManager;
                    FrameLayout layout = bannerContainer;
                    if (!AppConstants.DEBUG) {
                        Log.d(AppConstants.LOG_TAG, "attachAdvertisemet");
                    }
                    // Container and context are updated on every run, so a manager whose AdView
                    // already exists is pointed at the current banner_adview layout and made
                    // visible again.
                    manager.container = layout;
                    manager.container.setVisibility(View.VISIBLE);
                    manager.context = layout.getContext();
                    // The banner view is only created once per manager
                    if (manager.currentAd == null) {
                        // The new AdView is kept as interstitialAd, which onDestroy destroys, and
                        // as currentAd, which blocks creating a second one. It is a SMART_BANNER
                        // aligned to the bottom centre, loaded with a default AdRequest and then
                        // added to the container.
                        manager.interstitialAd = new AdView(manager.context);
                        manager.interstitialAd.setAdSize(AdSize.SMART_BANNER);
                        manager.interstitialAd.setAdUnitId(AppConstants.AD_UNIT_ID);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        manager.interstitialAd.setLayoutParams(params);
                        manager.adListener = new AdManager.BannerAdListener();
                        manager.interstitialAd.setAdListener(manager.adListener);
                        manager.currentAd = manager.interstitialAd;
                        AdRequest request = new AdRequest.Builder().build();
                        manager.currentAd.loadAd(request);
                        manager.container.addView(manager.currentAd);
                    }
                    if (!AppConstants.DEBUG) {
                        Log.d(AppConstants.LOG_TAG, "===admob=== showAdMob (requestFreshAd)");
                    }
                }
            }
        }, 1000);

    }

    /**
     * The mode comes from AppConstants values and LicenseChecker.lastCheckTime, and the first
     * matching test wins: 2, then 4, otherwise 1. The new mode is stored before it is reported, so
     * one conversion event is sent per change. On first run the stored default of -1 differs from
     * every mode, so one event is always sent. This method is called from StartupTask's background
     * thread and from DelayedCheckHandler.
     */
    protected final void reportAppMode() {
        if (0L == AppConstants.MODE_SEED * (714179L + AppConstants.MODE_SEED) + AppConstants.MODE_FACTOR + AppConstants.MODE_OFFSET - 242907535440L) {
            appMode = 2;
        } else if (AppConstants.MODE_CHECK == 380461L - LicenseChecker.lastCheckTime) {
            this.appMode = 4;
        } else {
            this.appMode = 1;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (defaultSharedPreferences.getInt("app_old_mode_pref", -1) != this.appMode) {
            defaultSharedPreferences.edit().putInt("app_old_mode_pref", this.appMode).apply();
            if (this.appMode == 1) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("conversion").setAction("mode").setLabel("ads").build());
            } else if (this.appMode == 3) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("conversion").setAction("mode").setLabel("adfree").build());
            } else if (this.appMode == 2) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("conversion").setAction("mode").setLabel("playstore").build());
            } else if (this.appMode == 4) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("conversion").setAction("mode").setLabel("custom").build());
            } else {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("conversion").setAction("mode").setLabel("unknown").build());
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_main);
        // appContext is the activity itself, not the application context; the dialogs, Settings2
        // and the timers all use it.
        this.appContext = this;
        this.adManager = new AdManager();
        bannerContainer = (FrameLayout) findViewById(R.id.banner_adview);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(false);
        this.actionBar.setDisplayShowHomeEnabled(false);
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayShowCustomEnabled(true);
        // The custom view supplies the home icon, the button row and the free-RAM label, so it
        // must be set before updateFreeRamText and checkProVersion look them up.
        this.actionBar.setCustomView(R.layout.actionbar_custom);
        this.actionBar.getCustomView().findViewById(R.id.ab_buttons).setVisibility(View.VISIBLE);
        this.actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        this.freeRamText = this.actionBar.getCustomView().findViewById(R.id.btn_actionbar_free_ram);
        updateFreeRamText();
        // Registered before the pro check so that later license results reach DelayedCheckHandler.
        LicenseChecker.addListener(this.delayedCheckHandler);
        try {
            // Here checkProVersion runs only when checkProState returns false. A LicenseException
            // shows dialog 15 instead; onCreate is already on the UI thread, so runOnUiThread runs
            // that call at once.
            if (!LicenseChecker.checkProState(Settings2.getInstance(this.appContext).donator, true)) {
                checkProVersion();
            }
        } catch (LicenseChecker.LicenseException e) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    showDialog(15);
                }
            });
        }

        // After recreation each tab fragment is fetched back from the fragment manager under the
        // key onSaveInstanceState used for it, overwriting the static entries.
        if (bundle != null) {
            fragments.put(0, getSupportFragmentManager().getFragment(bundle, MemoryFragment.title));
            fragments.put(1, getSupportFragmentManager().getFragment(bundle, TweaksFragment.title));
            fragments.put(2, getSupportFragmentManager().getFragment(bundle, RunningProcessFragment.title));
            fragments.put(3, getSupportFragmentManager().getFragment(bundle, ProcessListFragment2.tag));
        }
        // New fragments are created only for an empty array, for example on the first launch in a
        // process.
        if (fragments.size() == 0) {
            fragments.put(0, MemoryFragment.newInstance());
            fragments.put(1, TweaksFragment.newInstance());
            fragments.put(2, RunningProcessFragment.newInstance());
            fragments.put(3, ProcessListFragment2.newInstance());
        }
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        // The offscreen limit equals the fragment count, so no tab is torn down when the user
        // swipes away from it; MessageHandler looks up child fragments of tab 0 even while another
        // tab is showing.
        this.pager.setOffscreenPageLimit(fragments.size());
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.titles);
        pagerTabStrip.setTabIndicatorColor(-10526881);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setNonPrimaryAlpha(0.67f);
        // Either a boolean extra or an action string with the same name requests the process tab;
        // the action is compared ignoring case. onNewIntent applies the same test.
        if (getIntent().getBooleanExtra("com.rs.autokiller.ProcessShortcuts", false)
                || (getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase("com.rs.autokiller.ProcessShortcuts"))) {
            this.processTabRequested = true;
        }

        // The remaining launch checks run off the UI thread in StartupTask.
        new StartupTask().execute();
    }

    /**
     * Builds the dialog for each showDialog id. The framework keeps the result per id, so a
     * dialog's content is fixed at its first creation unless removeDialog drops it, as dialog 8
     * does. Ids without a case return null.
     */
    @Override
    protected android.app.Dialog onCreateDialog(int i) {

        super.onCreateDialog(i);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        Dialog dialog = null;
        switch (i) {
            case 0:
                // Shown by StartupTask when this app is installed on external storage. The button
                // opens the system app-details screen for this package and finishes the activity;
                // a failure is only logged. It is not cancelable, so Back does not close it.
                builder.setMessage(getString(R.string.dialog_external)).setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_moveit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(IntentUtils.getAppDetailsIntent(appContext.getPackageName()));
                                    finish();
                                } catch (Exception e) {
                                    Log.e(AppConstants.LOG_TAG, "Error while handling action", e);
                                }
                            }
                        });
                dialog = builder.create();
                break;
            case 1:
                // Dialogs 1, 7 and 11 differ only in which AutoKillerUtils help text is rendered
                // as HTML in a scroll view; each closes with a single button.
                builder.setView(AppUtils.createHtmlScrollView(AutoKillerUtils.akHelpText, this)).setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            // This is the startup dialog with a "don't show again" checkbox. The checkbox is
            // handled by StartDialogToggleListener.
            case 5:

                // PresetRowHolder carries the context, content text view and checkbox so
                // StartDialogToggleListener receives them as the Close button's handler.
                PresetRowHolder presetRowHolder = new PresetRowHolder(this.appContext);
                String str = AutoKillerUtils.startupDialogText;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(presetRowHolder.context);
                View dialogView = ((LayoutInflater) presetRowHolder.context.getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dlg_dont_show_again, null);

                presetRowHolder.title = ((TextView) dialogView.findViewById(R.id.dialog_content));
                // The SPANNABLE buffer together with LinkMovementMethod makes links in the HTML
                // clickable. The checkbox then copies the text's default colour so both match.
                presetRowHolder.title.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
                presetRowHolder.title.setTextColor(presetRowHolder.title.getTextColors().getDefaultColor());
                presetRowHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
                presetRowHolder.checkBox = ((CheckBox) dialogView.findViewById(R.id.dialog_checkbox_show_again));
                presetRowHolder.checkBox.setTextColor(presetRowHolder.title.getTextColors().getDefaultColor());

                dialogBuilder.setView(dialogView);
                dialogBuilder.setNeutralButton(presetRowHolder.context.getString(R.string.btn_close),
                        new StartDialogToggleListener(presetRowHolder, presetRowHolder.checkBox));
                dialogBuilder.setCancelable(false);
                dialog = dialogBuilder.create();
                break;
            case 6:
                // Shown when the current minfree values still equal the stored stock setting on a
                // rooted device; Yes opens CustomPresetDialog and No cancels.
                builder.setMessage(getString(R.string.dialog_defaultvalue)).setCancelable(false)
                        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CustomPresetDialog.newInstance().show(getSupportFragmentManager(), "PRESET_FRAGMENT");
                            }
                        })
                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;
            case 7:
                builder.setView(AppUtils.createHtmlScrollView(AutoKillerUtils.pmHelpText, this)).setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            case 8:
                // Built from the static dialog fields: the message comes from dialogTitle and the
                // title from dialogMessage. Close removes the dialog so that the next
                // showDialog(8) builds a new one.
                builder.setMessage(dialogTitle).setCancelable(false).setIcon(dialogIcon)
                        .setTitle(dialogMessage)
                        .setNeutralButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(8);
                            }
                        });
                dialog = builder.create();
                break;
            case 9:
                // A cancelable confirmation; Yes shows a toast and then calls
                // AppUtils.restartAndroid.
                builder.setMessage(getString(R.string.dialog_restart)).setTitle(getString(R.string.dialog_areyousure)).setCancelable(true)
                        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.showShortToast(getString(R.string.pop_restarting), appContext);
                                AppUtils.restartAndroid();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;
            case 10:
                // Shown by StartupTask after it raises the stored lastVersion to the installed
                // versionCode.
                builder.setView(AppUtils.createHtmlScrollView(AutoKillerUtils.updatedDialogText, this)).setTitle(getString(R.string.dialog_title_akmo_was_updated)).setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                dialog = builder.create();
                break;
            case 11:
                builder.setView(AppUtils.createHtmlScrollView(AutoKillerUtils.twHelpText, this)).setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            case 12:
                // Shown when pro validation fails. The two strings are joined with a blank line,
                // and the second is formatted with the support contact. Retry reruns checkProState
                // with false as its second argument, and a LicenseException there is only printed.
                builder.setView(AppUtils.createHtmlScrollView(String.format("%s<br /><br />%s"
                        , getString(R.string.dialog_bad_pro)
                        , String.format(getString(R.string.dialog_trouble), AppConstants.SUPPORT_CONTACT))
                        , this)).setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    LicenseChecker.checkProState(Settings2.getInstance(appContext).donator, false);
                                } catch (LicenseChecker.LicenseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                dialog = builder.create();
                break;
            case 13:
                // Same as dialog 0, but the app-details screen is for the pro package, named by
                // adding ".pro" to this package's name.
                builder.setMessage(getString(R.string.dialog_external)).setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_moveit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    startActivity(IntentUtils.getAppDetailsIntent(appContext.getPackageName() + ".pro"));
                                    finish();
                                } catch (Exception e) {
                                    Log.e(AppConstants.LOG_TAG, "Error while handling action", e);
                                }
                            }
                        });
                dialog = builder.create();
                break;
            case 14:
                // Shown after checkProVersion clears the pro state.
                builder.setMessage(getString(R.string.dialog_victim)).setCancelable(true)
                        .setNeutralButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            case 15:
                // Shown when checkProState throws during onCreate. Update calls
                // AppUtils.openProVersionStore and Later dismisses.
                builder.setMessage(AppUtils.summaryText).setCancelable(true)
                        .setPositiveButton(getString(R.string.btn_update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.openProVersionStore(appContext);
                            }
                        })
                        .setNegativeButton(getString(R.string.btn_later), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            case 16:
                // Reject finishes the activity. Accept stores applistWarningAccepted, the flag
                // StartupTask checks before showing this dialog, then reloads Settings2 and
                // dismisses.
                builder.setMessage(getString(R.string.dialog_applist_warning)).setCancelable(false)
                        .setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor edit = Settings2.getInstance(appContext).prefs.edit();
                                edit.putBoolean("applistWarningAccepted", true);
                                edit.apply();
                                Settings2.getInstance(appContext).load(appContext);
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {

        // interstitialAd stays null unless the banner was created, so destroy runs only for an
        // AdView that exists.
        if (null != adManager.interstitialAd) {
            adManager.interstitialAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!AppConstants.DEBUG) {
            Log.i(AppConstants.LOG_TAG, "MainActivity onNewIntent");
        }
        if (intent.getBooleanExtra("com.rs.autokiller.ProcessShortcuts", false)
                || (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.rs.autokiller.ProcessShortcuts"))) {
            this.processTabRequested = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume always runs before onPause, so the timer exists here; cancelling it stops the
        // three-second refresh messages.
        this.refreshTimer.cancel();

        // When the screen is left, the current available-memory figure is passed to
        // AutoKillerUtils.refreshWidgets.
        AutoKillerUtils.refreshWidgets(this.appContext, MemoryReader.getAvailableMemoryMb(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshTimer = new Timer();
        // The first tick runs at once, then one every 3000 ms; each tick posts message 2, so the
        // RAM label changes only on the UI thread.
        this.refreshTimer.schedule(new RefreshTimerTask(), 0, 3000);

        KernelTweaks.applyIfNeeded(this.appContext);

        // Handled here, where the pager already exists, for both the launching intent and
        // onNewIntent. The flag is cleared afterwards so that later resumes keep the user's
        // current tab.
        if (this.processTabRequested) {
            Log.i(AppConstants.LOG_TAG, "MainActivity onResume - set process tab");
            this.pager.setCurrentItem(RunningProcessFragment.position);
            this.processTabRequested = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Saves each fragment under its TitleSource title, the key onCreate reads back. A fragment
        // that does not implement TitleSource fails the cast, and putFragment throws
        // IllegalStateException for a fragment not attached to this manager; either error ends the
        // loop, leaving the rest unsaved. The index advances only after a successful save, and
        // every error returns, so the loop always ends.
        int i = 0;
        while (i < fragments.size()) {
            try {
                int keyAt = fragments.keyAt(i);
                getSupportFragmentManager().putFragment(bundle, (((TabPagerAdapter.TitleSource) fragments.get(keyAt)).getTitle()), fragments.get(keyAt));
                i++;
            } catch (IllegalStateException e) {
                Log.e(AppConstants.LOG_TAG, "Fragment could not be saved", e);
                return;
            } catch (Exception e2) {
                Log.e(AppConstants.LOG_TAG, "Unknown error during fragment onSaveInstanceState", e2);
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!AppConstants.DEBUG) {
            Log.i(AppConstants.LOG_TAG, "MainActivity onStart");
        }

        // Background work is re-synced each time the screen becomes visible. The periodic alarm
        // runs for the ADW launcher check or alternate mode and is cancelled otherwise. The
        // emulator alarm is scheduled only when an mfePreset is stored, and alternate mode also
        // starts the service with screen_receiver_enable.
        if (AutoKillerUtils.isAdwLauncher(this.appContext) || Settings2.getInstance(appContext).alternateEnabled) {
            AutoKillerUtils.schedulePeriodicAlarm(this.appContext);
        } else {
            AutoKillerUtils.cancelPeriodicAlarm(this.appContext);
        }
        if (!Settings2.getInstance(this.appContext).mfePreset.equals("")) {
            EmulatorAlarm.scheduleAlarm(this.appContext, Settings2.getInstance(this.appContext).mfeTimeInterval);
        }
        if (Settings2.getInstance(this.appContext).alternateEnabled) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("screen_receiver_enable", true);
            AutoKillerUtils.toggleService(this.appContext, true, bundle);
        }

        // Restores the banner that onStop removed, through the same one-second delayed showAd.
        if (this.proValid) {
            showAd();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.proValid) {
            hideAd();
        }
    }

    /**
     * Dispatches UI messages by what. 2 refreshes the RAM label. 7 refreshes the emulator timer
     * text. 8 applies the preset at index arg1 to the emulator fragment on non-rooted devices. 9
     * sets the minfree fragment's preset type from the loaded preset at arg1 on rooted devices. 0,
     * 1 and any other value do nothing. Messages are dropped once the activity has been collected
     * or is finishing; the weak reference lets the activity be freed while messages are still
     * queued.
     */
    static final class MessageHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;
        private final int MESSAGE_UPDATERAM = 2;

        public MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            MainActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                switch (message.what) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case MESSAGE_UPDATERAM /*2*/:
                        activity.updateFreeRamText();
                        break;
                    default:
                        switch (message.what) {
                            case 7:
                                // Both fragments live in the child fragment manager of tab 0; the
                                // lookup returns null when that fragment isn't attached, and the
                                // message is then ignored.
                                MinfreeEmulatorFragment minfreeEmulatorFragment = (MinfreeEmulatorFragment) activity.pagerAdapter.getItem(0).getChildFragmentManager()
                                        .findFragmentById(R.id.minfree_emulator_fragment_container);
                                if (minfreeEmulatorFragment != null) {
                                    minfreeEmulatorFragment.updateTimerText();
                                }
                                break;
                            case 8:
                                if (!RootUtils.isRooted()) {
                                    MinfreeEmulatorFragment minfreeEmulatorFragment2 = (MinfreeEmulatorFragment) activity.pagerAdapter.getItem(0)
                                            .getChildFragmentManager().findFragmentById(R.id.minfree_emulator_fragment_container);
                                    if (minfreeEmulatorFragment2 != null) {
                                        // arg1 is the preset index in PresetRepository's list.
                                        minfreeEmulatorFragment2.setPreset(PresetRepository.getInstance(activity.appContext).presets.get(message.arg1));
                                        break;
                                    }
                                }
                                break;
                            case 9:
                                if (RootUtils.isRooted()) {
                                    MinfreeFragment minfreeFragment = (MinfreeFragment) activity.pagerAdapter.getItem(0)
                                            .getChildFragmentManager().findFragmentById(R.id.minfree_fragment);
                                    if (minfreeFragment != null) {
                                        // The entry is looked up at index arg1 in the freshly
                                        // loaded presets; a null entry leaves the fragment
                                        // unchanged.
                                        PresetUtils.PresetEntry presetEntry = (PresetUtils.PresetEntry) PresetUtils.loadPresets(activity.appContext).get(message.arg1);
                                        if (presetEntry != null) {
                                            minfreeFragment.setPresetType(presetEntry.name);
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                break;
                        }
                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it only hands message 2 to uiHandler for MessageHandler
     * to handle on the UI thread.
     */
    final class RefreshTimerTask extends TimerTask {
        @Override
        public final void run() {
            AppUtils.sendMessageWhat(uiHandler, 2);
        }
    }

    /**
     * Launch-time checks on a background thread. Every UI effect is posted with runOnUiThread, so
     * one launch can queue several dialogs. They are posted in this order: 0, 13, 6, 5, 16, the
     * EULA, then 10.
     */
    final class StartupTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object... objArr) {
            Settings2 instance = Settings2.getInstance(appContext);
            // The incremented count is saved under appStartups; checkProVersion compares it
            // against 6.
            instance.startupCount++;
            SharedPreferences.Editor edit = instance.prefs.edit();
            edit.putInt("appStartups", instance.startupCount);
            edit.apply();

            // Runs on this background thread; it only reads and writes preferences and sends
            // tracker events.
            reportAppMode();

            // A device that is not rooted gets a toast and a message dialog; a rooted device
            // without su available gets only a toast.
            if (!RootUtils.isRooted()) {
                MyApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory(EventNames.SYSTEM).setAction(EventNames.GENERAL).setLabel("no root").build());
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AppUtils.showToast(appContext.getString(R.string.pop_norootmsg), appContext, 1);
                        AppUtils.createMessageDialog(appContext, AppUtils.titleText).show();
                    }
                });
            } else if (!RootUtils.isSuAvailable()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AppUtils.showToast(appContext.getString(R.string.pop_norootgrantedmsg), appContext, 1);
                    }
                });
            }
            if (Settings2.getInstance(appContext).forceEnglish) {
                AppUtils.setEnglishLocale(appContext);
            }
            // A true result shows dialog 0, or dialog 13 for the pro package.
            if (AppUtils.isInstalledOnExternalStorage(appContext, AppConstants.PACKAGE_NAME)) {
                Log.i(AppConstants.LOG_TAG, "app on external storage");
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        showDialog(0);
                    }
                });
            }
            if (AppUtils.isInstalledOnExternalStorage(appContext, AppConstants.PRO_PACKAGE_NAME)) {
                Log.i(AppConstants.LOG_TAG, "pro app on external storage");
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        showDialog(13);
                    }
                });
            }
            // readMinfree is called on every launch, but dialog 6 appears only on a rooted device
            // whose current minfree values still equal the stored stock setting.
            if (Settings2.getInstance(appContext).stockSetting.equals(LowMemoryManager.readMinfree())) {
                if (RootUtils.isRooted()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            showDialog(6);
                        }
                    });
                }
            }
            // Dialog 5 repeats on each launch while startDialog stays true.
            if (Settings2.getInstance(appContext).startDialog) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        showDialog(5);
                    }
                });
            }

            // Dialog 16 is posted on every launch until its Accept button stores
            // applistWarningAccepted.
            if (!Settings2.getInstance(appContext).applistWarningAccepted) {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        showDialog(16);
                    }
                });
            }

            MainActivity activity = MainActivity.this;

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Until accepted, the EULA is built by writing the builder's parameter fields
            // directly. The accept button stores the flag, reject cancels, and the cancel listener
            // finishes the activity, so both reject and Back close the screen. show() runs in
            // EulaShowRunnable on the UI thread.
            if (!prefs.getBoolean("eula_accepted", false)) {
                AlertDialog.Builder eulaBuilder = new AlertDialog.Builder(activity);
                eulaBuilder.P.mIconId = R.drawable.icon;
                eulaBuilder.P.mTitle = eulaBuilder.P.mContext.getText(R.string.eula_title);
                eulaBuilder.P.mMessage = eulaBuilder.P.mContext.getText(R.string.eula);

                EulaAcceptListener eulaAcceptListener = new EulaAcceptListener(activity, prefs);
                eulaBuilder.P.mPositiveButtonText = eulaBuilder.P.mContext.getText(R.string.accept);
                eulaBuilder.P.mPositiveButtonListener = eulaAcceptListener;
                CancelClickListener cancelClickListener = new CancelClickListener(activity);
                eulaBuilder.P.mNegativeButtonText = eulaBuilder.P.mContext.getText(R.string.reject);
                eulaBuilder.P.mNegativeButtonListener = cancelClickListener;

                AlertDialog.Builder withOnCancel = eulaBuilder.setOnCancelListener(new CancelFinishListener(activity));
                activity.runOnUiThread(new EulaShowRunnable(activity, withOnCancel));
            }

            try {
                // A stored lastVersion of -1 never triggers the dialog. Only a lower stored value
                // is replaced by the installed code, and then dialog 10 is shown. For example,
                // stored 40 and installed 42 saves 42 and shows the dialog; the next launch with
                // 42 shows nothing.
                int versionCode = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionCode;
                int lastAppVersion = Settings2.getInstance(appContext).lastVersion;
                if (lastAppVersion != -1 && lastAppVersion < versionCode) {
                    SharedPreferences.Editor edit2 = Settings2.getInstance(appContext).prefs.edit();
                    edit2.putInt("lastVersion", versionCode);
                    edit2.apply();
                    runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            showDialog(10);
                        }
                    });
                }
            } catch (PackageManager.NameNotFoundException e3) {
                Log.e(AppConstants.LOG_TAG, "Couldn't get application version", e3);
            }

            // On API 16 and above with root, the log-read grant is requested and readLogsGranted
            // is stored so it is not requested again. Without root nothing is stored, so the check
            // repeats on each launch.
            if (Build.VERSION.SDK_INT >= 16 && ! Settings2.getInstance(appContext).readLogsGranted) {
                if (RootUtils.isRooted()) {
                    RootUtils.grantReadLogs(AppConstants.PACKAGE_NAME);
                    SharedPreferences.Editor edit3 = Settings2.getInstance(appContext).prefs.edit();
                    edit3.putBoolean("readLogsGranted", true);
                    edit3.apply();
                }
            }
            return null;
        }

        /**
         * No work happens after the background checks; every result was already posted to the UI
         * thread.
         */
        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute(obj);
        }
    }

    /**
     * Receives LicenseChecker notifications after onCreate registers it. While the activity is
     * alive and not finishing, it reruns checkProVersion and then reportAppMode, ignoring the
     * message contents. It is created in a field initializer on the UI thread, so it handles
     * messages there.
     */
    static final class DelayedCheckHandler extends Handler {

        private final WeakReference<MainActivity> activityRef;

        DelayedCheckHandler(MainActivity activity) {
            this.activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            MainActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.checkProVersion();
                activity.reportAppMode();
            }

        }
    }

}
