// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode: why a custom event failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    UNSPECIFIED
}
