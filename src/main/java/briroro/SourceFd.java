package briroro;

import com.google.gson.annotations.SerializedName;

final class SourceFd {
  /**
   * BidRequest.populate writes the same 0/1 mapping into ext under "source_fd".
   */
  @SerializedName("source_fd") int sourceFd;

  public SourceFd(boolean enabled) {
    // 1 when fd is disabled, 0 otherwise.
    this.sourceFd = (enabled) ? 0 : 1;
  }
}
