/*
 * Checked error that carries a numeric code; every constructor chains to the four-argument one,
 * and those given no code use 5.
 */
package briroro;

public final class AdException extends Throwable {
  public int errorCode = 5;

  public AdException(String message, Throwable cause) {
    this(message, 5, cause);
  }

  public AdException(String message) {
    this(message, null);
  }

  public AdException(String message, int errorCode) {
    this(message, errorCode, null);
  }

  public AdException(String message, int errorCode, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }
}
