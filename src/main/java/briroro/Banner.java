/*
 * Banner spec serialized as a format list; the no-arg constructor starts that list empty.
 */
package briroro;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

final class Banner {
  @SerializedName("format") List<FormatSize> formats;

  public Banner() {
    this.formats = new ArrayList<>();
  }

  public Banner(List<FormatSize> formats) {
    this.formats = formats;
  }
}
