/*
 * Shows six numeric memory-level settings as editable fields, fills them from the configuration
 * string returned by LowMemoryManager.readMinfree, and builds a comma-joined string from them in
 * getSettings. The fields can show MB or pages. pageMode records which unit is on screen, and
 * updateUi converts all six fields between the two units. getSettings switches to MB for a moment
 * so the joined string is read in MB. populate runs on resume when the page is visible and on
 * refresh when the fragment is attached, and pageMode is written to preferences in onStop.
 */
package com.rs.autokiller.autokiller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rs.autokiller.MainActivity;
import com.rs.autokiller.R;
import com.rs.autokiller.misc.AutoKillerPreferencesActivity;
import com.rs.autokiller.core.LowMemoryManager;
import com.rs.autokiller.misc.AutoKillerUtils;
import com.rs.autokiller.misc.Settings2;
import com.rs.autokiller.ui.TabPagerAdapter;

import com.rs.ads.AppConstants;
import com.rs.ads.AppUtils;
import com.rs.ads.LicenseChecker;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AutoKillerFragment extends Fragment implements TabPagerAdapter.TitleSource {

	  public static String pageName;
	  /**
	   * Set in onCreate to the hosting activity and used for settings, toasts and intents.
	   */
	  Context mContext;
	  
	  /**
	   * True when the fields show pages and false when they show MB. It starts true and changes
	   * only when updateUi is called with modeReset true.
	   */
	  Boolean pageMode = true;
	  private Button changeButton;
	  private Button applyButton;
	  private EditText fgaText;
	  private EditText vaText;
	  private EditText scsText;
	  private EditText haText;
	  private EditText cpText;
	  private EditText eaText;
	  /**
	   * Holds the six fields in configuration order, positions 0 to 5, so updateUi can convert
	   * them in one loop.
	   */
	  private ArrayList textFields;
	  /**
	   * The last six values, either parsed in populate or collected in getSettings.
	   */
	  private String[] settings;
	  /**
	   * Taken from MainActivity. populate and other members post numeric codes to it through
	   * AppUtils.sendMessageWhat.
	   */
	  Handler handler;

	  
	  public static AutoKillerFragment newInstance() {                
		   AutoKillerFragment f = new AutoKillerFragment();
		   return f;
	  }


	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

	   View ak = inflater.inflate(R.layout.autokiller, container, false);
	   changeButton = (Button)ak.findViewById(R.id.changeBtn);
	   changeButton.setOnClickListener(new ChangeModeClickListener(this));
	   
	   applyButton = (Button)ak.findViewById(R.id.applyBtn);
	   applyButton.setOnClickListener(new ApplyClickListener(this));

	   fgaText = (EditText)ak.findViewById(R.id.fgaText);
	   vaText = (EditText)ak.findViewById(R.id.vaText);
	   scsText = (EditText)ak.findViewById(R.id.scsText);
	   haText = (EditText)ak.findViewById(R.id.haText);
	   cpText = (EditText)ak.findViewById(R.id.cpText);
	   eaText = (EditText)ak.findViewById(R.id.eaText);	   
	   
	   // This order must match the order of values in the configuration string.
	   textFields = new ArrayList();
	   textFields.add(fgaText);
	   textFields.add(vaText);
	   textFields.add(scsText);
	   textFields.add(haText);
	   textFields.add(cpText);
	   textFields.add(eaText);
	   
	   return ak;
	 }
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      mContext = getActivity();
	      // The cast requires the hosting activity to be MainActivity.
	      handler = ((MainActivity)getActivity()).uiHandler;
	      setHasOptionsMenu(true);
	  }
	  
	  @Override
	  public void onStart() {
	      super.onStart();
	     
	      Boolean editable = Settings2.getInstance(mContext).advancedMode;
	      Settings2.getInstance(mContext).advancedMode = editable;
	      // Only the first three fields are locked when editAllLevels is false. The other three
	      // always stay editable.
	      if (!editable) {
	    	  fgaText.setEnabled(false);
	    	  vaText.setEnabled(false);
	    	  scsText.setEnabled(false);
	      }
	      else {
	    	  fgaText.setEnabled(true);
	    	  vaText.setEnabled(true);
	    	  scsText.setEnabled(true);
	      }
	      
	      }
	  
	  public final void refresh() {
	    // Skipped while the fragment is not attached, because populate touches its views and
	    // string resources.
	    if (this.isAdded()) {   
	      populate(true);
	    }

	  }
	  
	  @Override
	  public void onResume() {
	   super.onResume();

	   // Only a visible page reloads on resume. The call is forced, so no toast is shown.
	   if (this.isVisible()) {
	    populate((Boolean) true);
	   }
	  }


	  @Override
	  public void onStop() {
	      super.onStop();
	      // Saves the display mode on every stop, then reloads Settings2 so its cached values
	      // match the preferences.
	      SharedPreferences.Editor ed = Settings2.getInstance(mContext).prefs.edit();
	      ed.putBoolean("pageMode", pageMode);
	      ed.commit();
	      Settings2.getInstance(mContext).load(mContext);
	  }
	  
	  @Override
	  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	      super.onCreateOptionsMenu(menu, inflater);
	      
	      // Empties whatever the menu already holds so only this page's entries remain.
	      menu.clear();
	      inflater.inflate(R.menu.autokiller, menu);
	      if (LicenseChecker.pro && LicenseChecker.isPro()) {
	    	  menu.findItem(R.id.m_ak_donate).setEnabled(false);
	      }
	  }

	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {

	      switch (item.getItemId()) {
	      case R.id.m_ak_refresh:
	    	  // An unforced reload, which also shows the raw configuration string as a toast.
	    	  populate(false);
	          break;
	      case R.id.m_ak_presets:
	    	  getActivity().showDialog(2);
	    	  
	    	  break;  
	      case R.id.m_ak_feedback: 
	          AutoKillerUtils.sendFeedback(mContext);
	          break;
	      case R.id.m_ak_help: 
	          getActivity().showDialog(1);
	          break;
	      case R.id.m_ak_settings: 
	          startActivity(new Intent(mContext, AutoKillerPreferencesActivity.class));
	          break;
	      case R.id.m_ak_donate: 
	    	  AppUtils.openProVersionStore(mContext);
	      }

	      // Every item, handled or not, returns the superclass result.
	      return super.onOptionsItemSelected(item);
	  }
	  
	  
	  
	  /**
	   * When currentMode is true, every field is converted with convertValue(..., false), which
	   * the code treats as MB to pages. When currentMode is false, fields are converted with
	   * convertValue(..., true) only if pageMode is true, so asking for MB while already in MB
	   * changes nothing. The button text always follows currentMode.
	   */
	  final void updateUi(Boolean currentMode, Boolean modeReset) {
	   // A field that is not a whole number stops the switch before the label or any field changes.
	   for (Object e : textFields) {
	    if (!((EditText) e).getText().toString().matches("\\d+")) {
	     AppUtils.showShortToast((CharSequence) getString(R.string.pop_wrongnumber), mContext);
	     return;
	    }
	   }

	   // update the button text indicating the current mode
	   changeButton.setText(currentMode ? getString(R.string.btn_switch_to_pages)
	     : getString(R.string.btn_switch_to_mb));

	   // convert the fields to the current mode

	   try {
	                       
	    if (currentMode) {
	     // convert textFields from mb to pages
	                         for (  Object  e:  textFields) {
	                              EditText f = (EditText) e;
	                              String temp = f.getText().toString();
	                              temp = AutoKillerUtils.formatPagesAsMb(temp, false);
	                              f.setText(temp);
	                         }
	                        
	                    } else if (pageMode){
	                    
	                         for (Object e:textFields) {
	                              EditText f = (EditText) e;
	                              String temp = f.getText().toString();
	                              temp = AutoKillerUtils.formatPagesAsMb(temp, true);
	                              f.setText(temp);
	                         }
	                        
	                    } 
	   
	   
	   } catch (NumberFormatException nfe) {
	                     // A number too large to parse ends the loop early. Fields before the
	                     // failing one keep their converted text, the rest stay unconverted, and a
	                     // toast is shown.
	                     AppUtils.showShortToast((CharSequence) getString(R.string.pop_wrongnumber), mContext);

	 }         
	                    
	   // Only a reset records the new mode. getSettings passes false, so its temporary switch
	   // leaves pageMode unchanged.
	   if (modeReset) {
	    pageMode = currentMode;
	   }

	  }


	  @Override
	  public final String getTitle() {
	   return pageName;
	  }
	  
	  
	  /**
	   * Reads the configuration, fills the six fields and converts them to the current mode, then
	   * returns the raw string. If that string is null or empty, the fields are left as they were.
	   */
	  public final String populate(Boolean force) {
	      
	      AppUtils.sendMessageWhat(handler, 2);
	      String cfg = LowMemoryManager.readMinfree();

	      // Only unforced calls show the configuration as a toast.
	      if (!force) {
	          AppUtils.showShortToast((CharSequence) new StringBuilder(String
	            .valueOf(getString(R.string.pop_currentsettings))).append(": ").append(cfg).toString(), mContext);
	      }
	      
	      Log.i(AppConstants.LOG_TAG, "getConfig: " + cfg);
	      
	      
	      if (cfg != null && !cfg.equalsIgnoreCase("")) {
	                    
	                         // Pattern.quote makes the comma literal. split drops trailing empty
	                         // strings, so "1,2,3,4,5," yields five values and nothing is filled.
	                         String[] values = cfg.split(Pattern.quote(","));
	                         Log.i(AppConstants.LOG_TAG, "populate: " + AppUtils.join(values, ","));
	                         // Any count other than six leaves both the fields and settings
	                         // untouched.
	                         if (values.length == 6) {
	                              settings = values;
	                              fgaText.setText(values[0]);
	                              vaText.setText(values[1]);
	                              scsText.setText(values[2]);
	                              haText.setText(values[3]);
	                              cpText.setText(values[4]);
	                              eaText.setText(values[5]);
	                              // Configuration values are taken as MB. With pageMode true they
	                              // are converted to pages; with pageMode false they stay as read.
	                              updateUi(pageMode, true);
	                         }
	                    
	      }
	      return cfg;
	  }

	 
	 /**
	  * Example in page mode: updateUi(false, false) converts the fields to MB, they are read, and
	  * updateUi(true, false) converts them back to pages. pageMode stays true throughout.
	  */
	 public final String getSettings() {
         // switch back to MB mode for writing to storage or device.
         if (pageMode) {
              updateUi(!pageMode, false);
         }

         // A new array on each call replaces whatever populate stored.
         settings = new String[6];
         settings[0] = fgaText.getText().toString();
         settings[1] = vaText.getText().toString();
         settings[2] = scsText.getText().toString();
         settings[3] = haText.getText().toString();
         settings[4] = cpText.getText().toString();
         settings[5] = eaText.getText().toString();
         if (pageMode) {
              updateUi(pageMode, false);
         }
         String result = AppUtils.join(settings, ",");
         
         Log.i(AppConstants.LOG_TAG, "getSettings: " + result);
         return result;
    }

	  
}
