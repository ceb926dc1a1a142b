// Stand-in for the Crittercism SDK's exception for a forum request the server did not answer.
package crittercism.android;

public class FeedbackRequestException extends Exception {
  public FeedbackRequestException(String message) {
    super(message);
  }
}
