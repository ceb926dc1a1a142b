// Stand-in for the Crittercism SDK's forum endpoints (JSON calls sent with Crittercism.sendRequest).
package crittercism.android;

public final class ApiEndpoints {
  private static final String api = ServerSettings.getBaseUrl() + "/api/feedback";

  /** Creates an item (a full item in the request) or fetches one (only feedback_id). */
  public static final String feedbackUrl = api;
  public static final String listUrl = api + "/list";
  public static final String voteUrl = api + "/vote";
  public static final String flagUrl = api + "/flag";
  public static final String commentUrl = api + "/comment";
  public static final String exceptionUrl = ServerSettings.getBaseUrl() + "/api/exceptions";
}
