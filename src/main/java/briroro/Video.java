package briroro;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The "video" object of an impression: the player sizes it accepts, as Banner's formats.
 */
final class Video {
  @SerializedName("format") List<FormatSize> formats;

  public Video() {
    this.formats = new ArrayList<>();
  }

  public Video(List<FormatSize> formats) {
    this.formats = formats;
  }
}
