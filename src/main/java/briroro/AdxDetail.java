package briroro;

import com.google.gson.annotations.SerializedName;

final class AdxDetail {
  enum Status {
    WIN("win"),
    LOST("lost");

    public String label;
    Status(String label) {
      this.label = label;
    }
  }

  @SerializedName("bid") double bid = 0d;
  /**
   * A fresh detail counts as lost with all bids at zero.
   */
  @SerializedName("last_adx_status") String lastAdxStatus = "lost";
  @SerializedName("last_adx_bd") double lastAdxBid = 0d;
  @SerializedName("last_adx_win_bd") double lastAdxWinBid = 0d;

  AdxDetail() {}
  /**
   * Starts with no bid history: both last bids are zero.
   */
  AdxDetail(double bid, String lastAdxStatus) {
    this.bid = bid;
    this.lastAdxStatus = lastAdxStatus;
    this.lastAdxBid = 0d;
    this.lastAdxWinBid = 0d;
  }

  /**
   * Loads the stored AdxDetail for a token.
   * @param token the token, stored under the key __mnet_ followed by it
   * @return the stored AdxDetail
   */
  static AdxDetail load(String token) {
    // Callers treat a null result as nothing stored for the token.
    return GsonProvider.getGson().fromJson(
            PreferenceStore.getInstance().get(String.format("__mnet_%s", token)), AdxDetail.class);
  }

  static void updateStatus(String token, Status status, double winPrice) {
    DebugLog.logDebug("##AdxDetail", "update with " + token + " : with status" + status.label);

    AdxDetail detail = load(token);
    if (detail == null) {
      detail = new AdxDetail();
    }
    detail.lastAdxStatus = status.label;
    detail.lastAdxBid = winPrice;
    // Only a win updates lastAdxWinBid. A loss keeps the previous win bid, while lastAdxBid always
    // takes winPrice.
    if (detail.lastAdxStatus.equals(AdxDetail.Status.WIN.label)) {
      detail.lastAdxWinBid = winPrice;
    }

    store(token, detail);
  }

  static void store(String token, AdxDetail adxDetail) {
    PreferenceStore.getInstance().put(String.format("__mnet_%s", token),
            GsonProvider.getGson().toJson(adxDetail));
  }

  /**
   * Updates the stored AdxDetail with the bid of an ad.
   */
  static void processBid(Ad2 ad) {
    DebugLog.logDebug("##AdxDetail", "processing with " + ad.creativeId);

    // Load fresh copy of adx detail.
    AdxDetail adxDetail = load(ad.creativeId);

    // Nothing stored yet: the last status defaults to lost.
    if (adxDetail == null) {
      // First sighting: the stored history starts as lost with zero last bids.
      adxDetail = new AdxDetail(ad.bid, AdxDetail.Status.LOST.label);
    } else {
      // just update bids
      adxDetail.bid = ad.bid;
    }

    // Store it back again.
    store(ad.creativeId, adxDetail);
  }
}
