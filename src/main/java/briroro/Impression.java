/*
 * Builds one impression entry for a bid request. The builder sets the click browser mode from
 * config at construction; the setters then fill the tag id, the ext and the banner and video size
 * lists. The builder's impression field is read as the result.
 */
package briroro;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

final class Impression {
  @SerializedName("tagid") String tagId;
  @SerializedName("banner") Banner banner;
  @SerializedName("video") Video video;
  @SerializedName("ext") SourceFd ext;
  @SerializedName("instl") int interstitial;
  @SerializedName("clickbrowser") int clickBrowser;

  private Impression() {}

  static final class ImpressionBuilder {
    Impression impression;

    ImpressionBuilder() {
      this.impression = new Impression();
      // Click browser mode follows the SDK config.
      if (ConfigManager.getInstance().getConfig().inappBrowsingEnabled) {
        this.impression.clickBrowser = 0;
      } else {
        this.impression.clickBrowser = 1;
      }
    }

    final ImpressionBuilder setTagId(String tagId) {
      impression.tagId = tagId;
      return this;
    }

    /**
     * Banner and video are each built only when their flag is present, and both get the same
     * sizes. Null sizes give empty lists. For example, {320x50} with both flags gives each one
     * 320x50 format; with neither flag both stay null.
     */
    final ImpressionBuilder setSizes(AdSize2... adSizes) {
      // Banner related.
      if (FlagStore.getInstance().hasFlag("banner")) {
        if (adSizes == null) {
          impression.banner = new Banner();
        } else {
          List<FormatSize> formats = new ArrayList<>();
          for (AdSize2 size : adSizes) {
            formats.add(new FormatSize(size.width, size.height));
          }
          impression.banner = new Banner(formats);
        }
      }

      // Video related.
      if (FlagStore.getInstance().hasFlag("video")) {
        if (adSizes == null) {
          impression.video = new Video();
        } else {
          List<FormatSize> formats = new ArrayList<>();
          for (AdSize2 size : adSizes) {
            formats.add(new FormatSize(size.width, size.height));
          }
          impression.video = new Video(formats);
        }
      }

      return this;
    }

    final ImpressionBuilder setExt(SourceFd sourceFd) {
      impression.ext = sourceFd;
      return this;
    }
  }
}
