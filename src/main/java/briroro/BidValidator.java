/*
 * Decides whether a stored bid may still be served.
 */
package briroro;

public interface BidValidator {
    boolean isValid(Ad2 ad);
}
