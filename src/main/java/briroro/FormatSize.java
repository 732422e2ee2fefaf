/*
 * Width and height pair serialized by Gson as w and h.
 */
package briroro;

import com.google.gson.annotations.SerializedName;

final class FormatSize {
  @SerializedName("w") int width;
  @SerializedName("h") int height;

  public FormatSize(int w, int h) {
    this.width = w;
    this.height = h;
  }
}
