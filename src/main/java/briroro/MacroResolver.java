package briroro;

/**
 * Fills the bid macros (LogCache) of a server-extra value from its bid.
 */
final class MacroResolver {

  static Object resolve(String value, Ad2 ad) {
    return LogCache.getInstance().macroReplacer.fill(value, new LogCache.BidMacroResolver(ad));
  }
}
