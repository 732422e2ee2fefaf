// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationAdRequest: the targeting
// that mediation hands to a custom event.
package com.google.android.gms.ads.mediation;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public interface MediationAdRequest {
    int getGender();

    Date getBirthday();

    Set<String> getKeywords();

    Location getLocation();
}
