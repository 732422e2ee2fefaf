package briroro;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * An ad size given by width and height.
 */
public final class AdSize2 {
  /** AdSize options for a normal <b>320x50</b> banner. */
  public static final AdSize2 BANNER = new AdSize2(320, 50);

  /** Medium rectangle ad. */
  public static final AdSize2 MEDIUM_RECTANGLE = new AdSize2(300, 250);

  /** Represents the width. */
  @SerializedName("w") public int width;

  /** Represents the height. */
  @SerializedName("h") public int height;

  public AdSize2(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Nullable
  public static AdSize2 parse(String sz) {
    if (TextUtils.isEmpty(sz)) {
      return null;
    }

    if (!sz.contains("x") && !sz.contains("X")) {
      return null;
    }

    // Splits on either case of x, so "320x50" and "320X50" both give 320 by 50; tokens past the
    // second are ignored.
    String[] szToks = sz.split("[Xx]");

    if (szToks.length < 2) {
      return null;
    }

    // A non-numeric token, e.g. from "x50", makes Integer.valueOf throw NumberFormatException
    // instead of returning null.
    return new AdSize2(Integer.valueOf(szToks[0]),
                       Integer.valueOf(szToks[1]));
  }

  @Override
  public boolean equals(Object obj) {
    // Sizes are equal when width and height match.
    if (obj != null && obj instanceof AdSize2) {
      AdSize2 size = (AdSize2) obj;
      return this.width == size.width && this.height == size.height;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Equal sizes hash alike, as equals compares width and height.
    return 31 * width + height;
  }

  @Override
  public final String toString() {
    return new StringBuilder().append("AdSize{ ")
            .append("width = ").append(width)
            .append(", height = ").append(height)
            .append(" }")
            .toString();
  }
}
