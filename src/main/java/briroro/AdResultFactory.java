package briroro;

/**
 * The ad markup to render: the bid's code with its bid macros filled.
 */
final class AdResultFactory {

  static String create(String adCode, Ad2 ad) {
    return (String) MacroResolver.resolve(adCode, ad);
  }
}
