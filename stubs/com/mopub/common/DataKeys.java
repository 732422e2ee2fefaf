// Stand-in for MoPub's com.mopub.common.DataKeys: the keys of a custom event's local extras.
package com.mopub.common;

public class DataKeys {
    public static final String AD_WIDTH = "com_mopub_ad_width";
    public static final String AD_HEIGHT = "com_mopub_ad_height";
}
