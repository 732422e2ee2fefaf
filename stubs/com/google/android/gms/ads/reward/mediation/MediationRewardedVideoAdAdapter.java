// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter:
// the rewarded video adapter that mediation hands back in every listener call.
package com.google.android.gms.ads.reward.mediation;

public interface MediationRewardedVideoAdAdapter {
}
