/*
 * Holds a width and height pair and turns text into one. The names BANNER and MEDIUM map to preset
 * sizes, and anything else must be two integers joined by x or X.
 */
package net.almenex.android.base.pub.models;

import android.text.TextUtils;

import java.security.InvalidParameterException;

/**
 * Class that holds in the dimension (height and width) of the ad to be displayed.
 * Contains constants for frequently used dimensions.
 */
public final class AdSize {
    /**
     * Shared mutable presets that toAdSize returns directly, so setters on its result change them
     * for every caller.
     */
    public static final AdSize BANNER = new AdSize(320,50);
    public static final AdSize MEDIUM = new AdSize(300,250);

    public int mWidth;
    public int mHeight;

    public AdSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public final int getHeight() {
        return mHeight;
    }

    public final int getWidth() {
        return mWidth;
    }

    public final void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public final void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public static AdSize toAdSize(String dimension) {
        // TextUtils.isEmpty is true for null as well as an empty string, so both yield null.
        if (TextUtils.isEmpty(dimension))
            return null;
        switch (dimension) {
            case "BANNER":
                return BANNER;
            case "MEDIUM":
                return MEDIUM;
            default:
                if(dimension.contains("x") || dimension.contains("X")) {
                    // For example "728x90" splits into "728" and "90", giving width 728 and height
                    // 90; a non-numeric part makes Integer.valueOf throw NumberFormatException.
                    String[] rawDimensions = dimension.split("[Xx]");
                    return new AdSize(Integer.valueOf(rawDimensions[0]), Integer.valueOf(rawDimensions[1]));
                } else
                    throw new InvalidParameterException("Invalid ad size");
        }
    }
}
