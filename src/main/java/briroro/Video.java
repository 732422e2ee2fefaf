package briroro;

import java.util.ArrayList;
import java.util.List;

/**
 * The "video" object of an impression: the player sizes it accepts, as Banner's formats.
 */
final class Video {
  @z(a = "format") List<FormatSize> formats;

  public Video() {
    this.formats = new ArrayList<>();
  }

  public Video(List<FormatSize> formats) {
    this.formats = formats;
  }
}
