/*
 * Runs when the launcher places a widget and asks which kind it should be. It reads the widget id
 * from the intent, adds badges to choices the user cannot take yet, and on an allowed choice saves
 * the layout, draws the widget, refreshes widgets and returns RESULT_OK with the id. The reclaim
 * choice needs the saved pro state, the restart choice needs pro state plus root, and the default
 * choice is always allowed. Any other exit leaves the RESULT_CANCELED set at the start of
 * onCreate, so the host discards the widget. A shared touch listener swaps row backgrounds for
 * pressed feedback.
 */
package com.rs.autokiller.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rs.ads.AppUtils;
import com.rs.ads.LicenseChecker;
import com.rs.ads.RootUtils;
import com.rs.autokiller.R;
import com.rs.autokiller.autokiller.MemoryReader;
import com.rs.autokiller.misc.AutoKillerUtils;

public final class WidgetsConfigurationActivity extends AppCompatActivity
{
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; applyLayout uses it as
	 * the key for the saved layout and in the result.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	private LinearLayout reclaimContainer;
	private LinearLayout restartContainer;
	private LinearLayout widgetContainer;

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	private void applyLayout(int layout)
	{
		// The saved layout is what onUpdate reads on later system refreshes; updateWidget just
		// below draws the widget right away with the same layout.
		WidgetHelper.saveWidgetLayout(this, appWidgetId, layout);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

		AutokillerWidgets.updateWidget(this, appWidgetManager, appWidgetId, layout);
		AutoKillerUtils.refreshWidgets(this, MemoryReader.getAvailableMemoryMb(this));

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// RESULT_OK carrying the widget id tells the host that configuration succeeded and the
		// widget should be kept.
		setResult(RESULT_OK, resultValue);

		finish();
	}

	public void onAutokillerWidgetClicked(View v)
	{
		// The default widget opens the main activity and is offered without any pro or root check.
		applyLayout(R.layout.wdg_default);
	}

	public void onBuyButtonClicked(View v)
	{
		AppUtils.openProVersionStore(this);
	}

	public void onCancelClicked(View v)
	{
		// Leaves the RESULT_CANCELED set in onCreate, so the host drops the new widget.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before anything else so that any exit before applyLayout, whether back, the cancel
		// button or a missing id, reports cancellation.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.act_widgets_configurations);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			AppUtils.showToast(getString(R.string.widget_create_error), this, Toast.LENGTH_LONG);
			// finish() does not return from onCreate, so the view setup below still runs on this
			// path.
			finish();
		}

		AppUtils.addGlowEffect((ImageView)findViewById(R.id.img_widget_reclaim));
		AppUtils.addGlowEffect((ImageView)findViewById(R.id.img_widget_restart));
		AppUtils.addGlowEffect((ImageView)findViewById(R.id.img_widget_app_icon));

		// Without the saved pro state, each pro-only choice gets an "available pro" badge added to
		// its holder.
		if (!LicenseChecker.loadSavedState(getApplicationContext()))
		{
			RelativeLayout restartContainer = (RelativeLayout)findViewById(R.id.tv_widget_restart_container);
			ImageView restartProBadge = AutoKillerUtils.createIconView(this, R.drawable.available_pro, 70.0f);
			restartContainer.addView(restartProBadge);

			RelativeLayout reclaimContainer = (RelativeLayout)findViewById(R.id.tv_widget_reclaim_container);
			ImageView reclaimProBadge = AutoKillerUtils.createIconView(this, R.drawable.available_pro, 70.0f);
			reclaimContainer.addView(reclaimProBadge);
		}

		reclaimContainer = (LinearLayout)findViewById(R.id.rl_reclaim_container);
		restartContainer = (LinearLayout)findViewById(R.id.rl_restart_container);
		widgetContainer = (LinearLayout)findViewById(R.id.rl_widget_container);

		reclaimContainer.setOnTouchListener(touchListener);
		restartContainer.setOnTouchListener(touchListener);
		widgetContainer.setOnTouchListener(touchListener);

		// With the pro state on a device without root, the restart choice shows a root-only badge
		// in the same holder as the pro badge (its RelativeLayout rules place it on the preview).
		if (LicenseChecker.loadSavedState(getApplicationContext()) && !RootUtils.isRooted())
		{
			ImageView rootBadge = AutoKillerUtils.createIconView(this, R.drawable.ol_root_only, 70.0f);
			((RelativeLayout)findViewById(R.id.tv_widget_restart_container)).addView(rootBadge);
		}
	}

	public void onMemoryReclaimWidgetClicked(View v)
	{
		// The pro state is read again on each click instead of being cached from onCreate.
		if (LicenseChecker.loadSavedState(getApplicationContext()))
		{
			applyLayout(R.layout.wdg_memory_reclaim);
		}
		else
		{
			AutoKillerUtils.openBuyProActivity(this);
		}
	}

	public void onQuickRestartWidgetClicked(View v)
	{
		if (LicenseChecker.loadSavedState(getApplicationContext()))
		{
			if (RootUtils.isRooted())
			{
				applyLayout(R.layout.wdg_quick_restart);
			}
			else
			{
				// Without root the no-root dialog is shown and the activity stays open for another
				// choice.
				AutoKillerUtils.showNoRootDialog(this);
			}
		}
		else
		{
			AutoKillerUtils.openBuyProActivity(this);
		}
	}

	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// UP and CANCEL both restore the normal background, so a gesture that is
					// cancelled or ends anywhere does not leave the row highlighted.
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tweaks_background));
					break;
				case MotionEvent.ACTION_DOWN:
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tweaks_background_clicked));
					break;
			}
			// Returning false leaves the event unconsumed, so the row's own click handling still
			// runs after the background change.
			return false;
		}
	};
}
