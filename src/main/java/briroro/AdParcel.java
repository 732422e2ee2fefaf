/*
 * Carries one ad's VAST data, template, ad id and slot position through a Parcel, so it can travel
 * in an Intent or a Bundle. The Parcel constructor and writeToParcel form a matched pair, and
 * CREATOR rebuilds instances through that constructor.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Parcel constructor must read fields in the order writeToParcel writes them: adData,
 * template, adId, position.
 */
public final class AdParcel implements Parcelable {
    public VastAdData adData;
    public TemplateData template;
    public String adId;
    public int position;

    public AdParcel(Parcel in) {
        // Each nested Parcelable is read with its own class's loader so that its CREATOR can be
        // found. A null that writeParcelable wrote comes back as null.
        adData = in.readParcelable(VastAdData.class.getClassLoader());
        template = in.readParcelable(TemplateData.class.getClassLoader());
        adId = in.readString();
        position = in.readInt();
    }

    public AdParcel() {
        //empty ctor
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(adData, flags);
        dest.writeParcelable(template, flags);
        dest.writeString(adId);
        dest.writeInt(position);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AdParcel> CREATOR = new Parcelable.Creator<AdParcel>() {
        @Override
        public AdParcel createFromParcel(Parcel in) {
            return new AdParcel(in);
        }

        @Override
        public AdParcel[] newArray(int size) {
            return new AdParcel[size];
        }
    };
}
