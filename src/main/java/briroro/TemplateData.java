/*
 * Carries a VAST Wrapper's ad system, wrapped-document URL, and impression and error URLs, and can
 * travel in an Intent as a Parcelable. The Parcel constructor reads fields in the exact order
 * writeToParcel writes them, so both must change together.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a VAST Wrapper element holds: the URL of the document it wraps and its trackers.
 */
public final class TemplateData implements Parcelable {
    public String adSystem;
    public String adTagUri;
    public List<String> impressions = new ArrayList<>();
    public List<String> errors = new ArrayList<>();

    public TemplateData() {
    }

    TemplateData(Parcel in) {
        adSystem = in.readString();
        adTagUri = in.readString();
        // readStringList fills the given list in place, so the field initialisers must create the
        // lists before this read.
        in.readStringList(impressions);
        in.readStringList(errors);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adSystem);
        dest.writeString(adTagUri);
        dest.writeStringList(impressions);
        dest.writeStringList(errors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TemplateData> CREATOR = new Parcelable.Creator<TemplateData>() {
        @Override
        public TemplateData createFromParcel(Parcel in) {
            return new TemplateData(in);
        }

        @Override
        public TemplateData[] newArray(int size) {
            return new TemplateData[size];
        }
    };
}
