/*
 * Background task submitted by BaseAdController.fireOnAdLoaded. When the winning bid has non-empty
 * debugInfo, it records a predicted_bid_processed event with the foreground activity name (empty
 * if there is none) and the bid's cacheKey.
 */
package briroro;

import android.app.Activity;
import android.text.TextUtils;

public final class PredictedBidTask extends SafeRunnable {

  private final BaseAdController baseAdController;

  public PredictedBidTask(BaseAdController baseAdController) {
    this.baseAdController = baseAdController;
  }

  @Override public void execute() {
    Activity activity = MnetUtils.getForegroundActivity();
    String activityName = activity != null ? activity.getLocalClassName() : "";

    if (TextUtils.isEmpty(baseAdController.getWinningBid().debugInfo)) {
      return;
    }

    Analytics.getInstance().track(Event.EventFactory.create("predicted_bid_processed")
      .withParam("prediction_id", baseAdController.getWinningBid().debugInfo)
      .withParam("activity", activityName)
      .withParam("content_url", baseAdController.getWinningBid().cacheKey));
  }
}
