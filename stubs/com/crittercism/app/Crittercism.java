// Stand-in for the Crittercism SDK's facade (com.crittercism.app.Crittercism): the members the forum
// screens call. Requests go as JSON by HTTP POST to the forum server (crittercism.android.ApiEndpoints).
package com.crittercism.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import crittercism.android.ApiEndpoints;
import crittercism.android.FeedbackRequestException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class Crittercism {
  private static final Crittercism instance = new Crittercism();
  private Context context = null;
  private String appId = null;

  /** Starts the SDK for the app with the forum's id of the app. */
  public static void init(Context context, String appId) {
    instance.context = context.getApplicationContext();
    instance.appId = appId;
  }

  public static Crittercism getInstance() {
    return instance;
  }

  /** @return the app's forum id, null before init. */
  public String getAppId() {
    return appId;
  }

  /** @return the app's package, as the store links name it. */
  public String getPackageName() {
    return context.getPackageName();
  }

  /** @return whether the app was built for the Amazon store (this one is for Google's). */
  public static boolean isAmazonBuild() {
    return false;
  }

  /** @return whether some activity can handle the intent. */
  public boolean canHandleIntent(Intent intent) {
    return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
  }

  /** @return this install's user id, made on first use and kept in the SDK's preferences. */
  public synchronized String getUserId() {
    SharedPreferences prefs = context.getSharedPreferences("com.crittercism.prefs", Context.MODE_PRIVATE);
    if (!prefs.contains("uid")) {
      prefs.edit().putString("uid", UUID.randomUUID().toString()).commit();
    }
    return prefs.getString("uid", "");
  }

  public String getUsername() {
    return "Anonymous";
  }

  /** @return the pixels of n density-independent units on this screen. */
  public int scaleToPixels(int n) {
    return Math.round(n * Resources.getSystem().getDisplayMetrics().density);
  }

  public static boolean isSmallLayout() {
    int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
  }

  /**
   * Posts request.requestData, with this app's id and user id added, to request.requestUrl.
   *
   * @return the server's JSON reply
   * @throws java.io.IOException when the server cannot be reached
   * @throws FeedbackRequestException when it answers with an HTTP error
   */
  public JSONObject sendRequest(JSONObject request) throws Exception {
    JSONObject data = new JSONObject(request.has("requestData") ? request.getJSONObject("requestData").toString() : "{}");
    data.put("app_id", appId);
    data.put("uid", context == null ? "" : getUserId());
    HttpURLConnection connection = (HttpURLConnection) new URL(request.getString("requestUrl")).openConnection();
    try {
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      OutputStream out = connection.getOutputStream();
      out.write(data.toString().getBytes("UTF-8"));
      out.close();
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new FeedbackRequestException("The forum server answered " + connection.getResponseCode());
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) {
        body.write(buffer, 0, n);
      }
      return new JSONObject(body.toString("UTF-8"));
    } finally {
      connection.disconnect();
    }
  }

  /** Sends an error report (class, message, stack trace) to the server; call it off the UI thread. */
  public void reportException(Exception exception) throws Exception {
    JSONObject report = new JSONObject();
    report.put("name", exception.getClass().getName());
    report.put("reason", String.valueOf(exception.getMessage()));
    report.put("stack", Log.getStackTraceString(exception));
    sendRequest(new JSONObject().put("requestUrl", ApiEndpoints.exceptionUrl).put("requestData", report));
  }
}
