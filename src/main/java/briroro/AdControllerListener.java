package briroro;

import android.app.Activity;
import android.view.View;

/**
 * What an ad controller reports to its host (the banner view or the interstitial).
 */
public interface AdControllerListener {

    ViewState getViewState();

    void setVisibility(int visibility);

    void setContentView(View view);

    void onRemoveAllViews();

    void onError(AdException error);

    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onVideoStarted();

    void onVideoCompleted();

    Activity getActivity();
}
