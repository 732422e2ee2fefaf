package briroro;

import java.util.ArrayList;
import java.util.List;

final class Banner {
  @z(a = "format") List<FormatSize> formats;

  /**
   * The no-argument form gives an empty format list rather than null.
   */
  public Banner() {
    this.formats = new ArrayList<>();
  }

  public Banner(List<FormatSize> formats) {
    this.formats = formats;
  }
}
