/*
 * Holds the ad system, title, description and impression URLs of a VAST InLine ad, and parcels
 * them so they can pass between Android components. The creatives list is transient and is never
 * written to the parcel, so an unparcelled copy has an empty creatives list from its field
 * initializer.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a VAST InLine element holds. The creatives stay in memory; the parcel carries the rest.
 */
public final class VastAdData implements Parcelable {
    public String adSystem;
    public String adTitle;
    public String description;
    public List<String> impressions = new ArrayList<>();
    public transient List<AdModel> creatives = new ArrayList<>();

    public VastAdData() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every value. readStringList fills the impressions list the initializer already
     * created.
     */
    VastAdData(Parcel in) {
        adSystem = in.readString();
        adTitle = in.readString();
        description = in.readString();
        in.readStringList(impressions);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adSystem);
        dest.writeString(adTitle);
        dest.writeString(description);
        dest.writeStringList(impressions);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no flags are set.
        return 0;
    }

    public static final Parcelable.Creator<VastAdData> CREATOR = new Parcelable.Creator<VastAdData>() {
        @Override
        public VastAdData createFromParcel(Parcel in) {
            return new VastAdData(in);
        }

        @Override
        public VastAdData[] newArray(int size) {
            return new VastAdData[size];
        }
    };
}
