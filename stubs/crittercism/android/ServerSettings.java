// Stand-in for the Crittercism SDK's server setting: the base URL of its forum server.
package crittercism.android;

/**
 * The forum server's base URL, without a trailing slash. The system property crittercism.baseUrl
 * points it at a server of this machine (see com.crittercism.server.ForumServer).
 */
public final class ServerSettings {
  public static String getBaseUrl() {
    return System.getProperty("crittercism.baseUrl", "http://127.0.0.1:8090");
  }
}
