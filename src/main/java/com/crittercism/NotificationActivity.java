package com.crittercism;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.crittercism.app.Crittercism;

import crittercism.android.ServerSettings;

/**
 * Shows the forum's About page, for the extra com.crittercism.about_us that the forum's About links
 * pass.
 */
public class NotificationActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    if (getIntent().getBooleanExtra("com.crittercism.about_us", false)) {
      webView.loadUrl(ServerSettings.getBaseUrl() + "/mobile/about/" + Crittercism.getInstance().getAppId() + "?platform=android");
    }
    setContentView(webView);
  }
}
