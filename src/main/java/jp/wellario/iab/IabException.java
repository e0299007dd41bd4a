package jp.wellario.iab;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 */
public class IabException extends Exception {
  /**
   * Holds the failing result; every constructor sets it, so getResult() is not null unless a null
   * result was passed.
   */
  IabResult mResult;

  public IabException(IabResult r) {
    this(r, null);
  }

  public IabException(int response, String message) {
    this(new IabResult(response, message));
  }

  public IabException(IabResult r, Exception cause) {
    // The result's message becomes the exception message, so getMessage() matches
    // getResult().getMessage().
    super(r.getMessage(), cause);
    mResult = r;
  }

  public IabException(int response, String message, Exception cause) {
    this(new IabResult(response, message), cause);
  }

  /** Returns the IabResult (error) that this exception signals. */
  public IabResult getResult() { return mResult; }
}
