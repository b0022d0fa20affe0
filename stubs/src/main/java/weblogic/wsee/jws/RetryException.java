// Stand-in for the server's web-service retry exception: asks for a retry after a given delay.
package weblogic.wsee.jws;

public class RetryException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String retryDelay;

  /** retryDelay is a duration such as "1 second", or "DEFAULT_DELAY". */
  public RetryException(String message, String retryDelay) {
    super(message);
    this.retryDelay = retryDelay;
  }

  public String getRetryDelay() {
    return retryDelay;
  }
}
