/*
 * Holds one ad returned by bidding, maps its JSON keys to fields through JsonKey, and lets it
 * cross process or component boundaries as a Parcelable. Its markup comes either inline in adCode
 * or from adUrl, and resolveAdCode picks between the two and reports the outcome through an
 * AdCallback. The Parcel constructor and writeToParcel must list the same fields in the same
 * order, because a Parcel is read back in the order it was written. The bid-type helpers classify
 * the ad by comparing bidType or bidderId with fixed strings.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Ad2 implements Parcelable {

    @JsonKey(name = "id")
    public String adId;
    @JsonKey(name = "bidder_id")
    public String bidderId;
    @JsonKey(name = "adtype")
    public String adType;
    @JsonKey(name = "adurl")
    public String adUrl;
    /**
     * Starts as an empty string, so an ad built with the no-arg constructor takes the URL path in
     * resolveAdCode unless something fills this field in.
     */
    @JsonKey(name = "adcode")
    public String adCode = "";
    @JsonKey(name = "publisher_id")
    public String publisherId;
    @JsonKey(name = "variant")
    public int variant;
    @JsonKey(name = "tp")
    public String trackingParams;
    @JsonKey(name = "size")
    public String size;
    @JsonKey(name = "logging_pixels")
    public List<String> loggingPixels;
    @JsonKey(name = "creative_id")
    public String creativeId;
    @JsonKey(name = "server_extras")
    public Map<String, Object> serverExtras;
    @JsonKey(name = "h")
    public int height;
    @JsonKey(name = "w")
    public int width;
    @JsonKey(name = "creative_type")
    public String creativeType;
    @JsonKey(name = "min_visible_time")
    public long minVisibleTime;
    @JsonKey(name = "min_visible_percent")
    public int minVisiblePercent;
    @JsonKey(name = "bid_type")
    public String bidType;
    @JsonKey(name = "bid")
    public double bid;
    @JsonKey(name = "skippable")
    public boolean skippable;
    /**
     * No JsonKey, so this field is filled only by code or by the Parcel round trip.
     */
    public boolean muted;
    @JsonKey(name = "expiry")
    public long expiry;
    @JsonKey(name = "dfpbd")
    public double dfpBd;
    @JsonKey(name = "bid_info")
    public Map<String, Object> bidInfo;
    @JsonKey(name = "elogs")
    public List<String> eventLogs;
    @JsonKey(name = "bidder_name")
    public String bidderName;
    @JsonKey(name = "cbdp")
    public double cbdp;
    @JsonKey(name = "clsprc")
    public double clsprc;
    @JsonKey(name = "og_bid")
    public double ogBid;
    @JsonKey(name = "a_bid")
    public double aBid;
    @JsonKey(name = "obidm1")
    public double obidm1;
    @JsonKey(name = "obidm2")
    public double obidm2;
    @JsonKey(name = "m_bid")
    public double mBid;
    @JsonKey(name = "dfpbdm1")
    public double dfpBdm1;
    @JsonKey(name = "dfpbdm2")
    public double dfpBdm2;
    @JsonKey(name = "ext")
    public HashMap<String, Object> extras;
    public boolean flagged;
    /**
     * Transient fields are left out of Java serialization, but sessionId, debugLabel and debugInfo
     * are still written to and read from the Parcel; cacheKey is not.
     */
    public transient String sessionId;
    public transient String debugLabel;
    public transient String debugInfo;
    public transient String cacheKey;
    /**
     * preload is not written to the Parcel, so the Parcel constructor sets it back to true
     * whatever the sender held.
     */
    @JsonKey(name = "preload")
    public boolean preloadEnabled = true;

    public Ad2() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side alone shifts every later read. extras, minVisibleTime, minVisiblePercent
     * and cacheKey are not in the stream, so they come back at their defaults.
     */
    public Ad2(Parcel parcel) {
        preloadEnabled = true;
        adId = parcel.readString();
        sessionId = parcel.readString();
        bidderId = parcel.readString();
        adType = parcel.readString();
        adUrl = parcel.readString();
        adCode = parcel.readString();
        publisherId = parcel.readString();
        variant = parcel.readInt();
        trackingParams = parcel.readString();
        size = parcel.readString();
        loggingPixels = parcel.createStringArrayList();
        creativeId = parcel.readString();
        serverExtras = parcel.readHashMap(getClass().getClassLoader());
        height = parcel.readInt();
        width = parcel.readInt();
        creativeType = parcel.readString();
        bidType = parcel.readString();
        bid = parcel.readDouble();
        // Booleans travel as one byte, and any nonzero byte reads as true.
        skippable = parcel.readByte() != 0;
        muted = parcel.readByte() != 0;
        expiry = parcel.readLong();
        dfpBd = parcel.readDouble();
        bidInfo = parcel.readHashMap(getClass().getClassLoader());
        eventLogs = parcel.createStringArrayList();
        bidderName = parcel.readString();
        cbdp = parcel.readDouble();
        clsprc = parcel.readDouble();
        ogBid = parcel.readDouble();
        aBid = parcel.readDouble();
        obidm1 = parcel.readDouble();
        obidm2 = parcel.readDouble();
        mBid = parcel.readDouble();
        dfpBdm1 = parcel.readDouble();
        dfpBdm2 = parcel.readDouble();
        flagged = parcel.readByte() != 0;
        debugInfo = parcel.readString();
        debugLabel = parcel.readString();
    }

    /**
     * Static setter that returns its argument; a null is stored as is, and getAdCode turns it into
     * "".
     */
    public static String setAdCode(final Ad2 ad, final String adCodeFromRemote) {
        ad.adCode = adCodeFromRemote;
        return adCodeFromRemote;
    }

    /**
     * Replaces a null adCode with "" on first read, so callers get a non-null string and later
     * reads see the stored empty value.
     */
    public final String getAdCode() {
        if(adCode == null) {
            adCode = "";
        }
        return adCode;
    }

    /**
     * Builds the size from the numeric width and height fields, not from the size string.
     */
    public AdSize2 getSize() {
        return new AdSize2(width, height);
    }

    // Uses the inline ad code if present, otherwise downloads it from the ad URL.
    public void resolveAdCode(final AdCallback callback) {
        // Three cases: inline code is used right away; with no code and no URL the callback fails
        // at once; otherwise the code is fetched over HTTP and the callback runs when the request
        // finishes.
        if (!TextUtils.isEmpty(adCode)) {
            callback.onSuccess(AdResultFactory.create(getAdCode(), this));
        } else if (TextUtils.isEmpty(adUrl)) {
            callback.onFailure();
        } else {
            // The response class is String, so the client hands the raw response body to
            // onSuccess.
            HttpClient.get(new HttpRequest.HttpRequestBuilder(adUrl).build(), new ResponseCallback<String>() {

                @Override
                public final Class<String> getResponseClass() {
                    return String.class;
                }

                @Override
                public final void onSuccess(final String code) {
                    // Stores the downloaded code before notifying, so a later resolveAdCode call
                    // takes the inline branch and skips the network.
                    Ad2.setAdCode(Ad2.this, code);
                    callback.onSuccess(AdResultFactory.create(code, Ad2.this));
                }

                @Override
                public final void onFailure(final Throwable e) {
                    // The Throwable is dropped; AdCallback.onFailure takes no arguments.
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Calling equals on the literal keeps this false instead of throwing when bidType is null;
     * isAdxd and isTpd work the same way.
     */
    public boolean isFpd() {
        return "fpd".equals(bidType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAdxd() {
        return "adxd".equals(bidType);
    }

    public boolean isTpd() {
        return "tpd".equals(bidType);
    }

    /**
     * Compares the text case-insensitively and returns false for a null bidderId.
     */
    public boolean isTenThousandBidder() {
        return "10000".equalsIgnoreCase(bidderId);
    }

    /**
     * Must stay in step with the Parcel constructor: same fields, same order, same write method
     * for each type.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(adId);
        parcel.writeString(sessionId);
        parcel.writeString(bidderId);
        parcel.writeString(adType);
        parcel.writeString(adUrl);
        parcel.writeString(adCode);
        parcel.writeString(publisherId);
        parcel.writeInt(variant);
        parcel.writeString(trackingParams);
        parcel.writeString(size);
        parcel.writeStringList(loggingPixels);
        parcel.writeString(creativeId);
        parcel.writeMap(serverExtras);
        parcel.writeInt(height);
        parcel.writeInt(width);
        parcel.writeString(creativeType);
        parcel.writeString(bidType);
        parcel.writeDouble(bid);
        parcel.writeByte((byte) (skippable ? 1 : 0));
        parcel.writeByte((byte) (muted ? 1 : 0));
        parcel.writeLong(expiry);
        parcel.writeDouble(dfpBd);
        parcel.writeMap(bidInfo);
        parcel.writeStringList(eventLogs);
        parcel.writeString(bidderName);
        parcel.writeDouble(cbdp);
        parcel.writeDouble(clsprc);
        parcel.writeDouble(ogBid);
        parcel.writeDouble(aBid);
        parcel.writeDouble(obidm1);
        parcel.writeDouble(obidm2);
        parcel.writeDouble(mBid);
        parcel.writeDouble(dfpBdm1);
        parcel.writeDouble(dfpBdm2);
        parcel.writeByte((byte) (flagged ? 1 : 0));
        parcel.writeString(debugInfo);
        parcel.writeString(debugLabel);
    }

    public static interface AdCallback {

        public abstract void onFailure();

        public abstract void onSuccess(String code);
    }

    /**
     * Raw Creator type, so both methods are declared with Object return types while still building
     * Ad2 instances.
     */
    public static final Parcelable.Creator<Ad2> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object createFromParcel(final Parcel parcel) {
            return new Ad2(parcel);
        }

        @Override
        public final Object[] newArray(final int size) {
            return new Ad2[size];
        }
    };
}
