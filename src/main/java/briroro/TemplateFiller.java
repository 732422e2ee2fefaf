/*
 * Replaces placeholder strings in a text with values from a Resolver. Placeholders are collected
 * through FillerBuilder before fill is called, and fill returns null for null text.
 */
package briroro;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

final class TemplateFiller {
  private List<String> placeholders;

  private TemplateFiller() {
    this.placeholders = new ArrayList<>();
  }

  @Nullable
  String fill(@Nullable String text, Resolver resolver) {
    if (text == null) {
      return null;
    }

    // Placeholders are handled in list order on the updated text, so a value inserted for an
    // earlier placeholder that contains a later placeholder is also replaced.
    for (String placeholder : placeholders) {
      if (text.contains(placeholder)) {
        // The placeholder is escaped to match literally, and quoteReplacement keeps any $ or \ in
        // the value literal; a null value becomes "null".
        text = text.replaceAll(MraidUtils.escapeRegex(placeholder),
                Matcher.quoteReplacement(String.valueOf(resolver.resolve(placeholder))));
      }
    }
    return text;
  }

  public interface Resolver {
    Object resolve(String placeholder);
  }

  static final class FillerBuilder {
    TemplateFiller filler;

    FillerBuilder() {
      this.filler = new TemplateFiller();
    }

    final FillerBuilder addPlaceholders(List<String> placeholders) {
      this.filler.placeholders.addAll(placeholders);
      return this;
    }
  }
}
