/*
 * Carries a VAST companion ad's size, click and resource fields between Android components as a
 * Parcelable. Scalar fields travel as strings and ints, while the static, HTML and tracking
 * resources travel as Java-serialized objects, so their classes must stay Serializable.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VAST companion ad.
 */
public final class Companion implements Parcelable {
    public String id;
    public int width;
    public int height;
    public int assetWidth;
    public int assetHeight;
    public int expandedHeight;
    public int expandedWidth;
    public String apiFramework;
    public String adSlotId;
    public String altText;
    public String iFrameResource;
    public String clickThrough;
    public String clickTracking;
    public StaticResource staticResource;
    public HtmlResource htmlResource;
    public TrackingEvents trackingEvents;

    public Companion() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel holds no field names,
     * so adding or moving a field on one side only shifts every later value.
     */
    Companion(Parcel in) {
        id = in.readString();
        width = in.readInt();
        height = in.readInt();
        assetWidth = in.readInt();
        assetHeight = in.readInt();
        expandedHeight = in.readInt();
        expandedWidth = in.readInt();
        apiFramework = in.readString();
        adSlotId = in.readString();
        altText = in.readString();
        iFrameResource = in.readString();
        clickThrough = in.readString();
        clickTracking = in.readString();
        staticResource = (StaticResource) in.readSerializable();
        htmlResource = (HtmlResource) in.readSerializable();
        trackingEvents = (TrackingEvents) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(assetWidth);
        dest.writeInt(assetHeight);
        dest.writeInt(expandedHeight);
        dest.writeInt(expandedWidth);
        dest.writeString(apiFramework);
        dest.writeString(adSlotId);
        dest.writeString(altText);
        dest.writeString(iFrameResource);
        dest.writeString(clickThrough);
        dest.writeString(clickTracking);
        // writeSerializable of a null field writes a null marker, so readSerializable gives back
        // null for an absent resource.
        dest.writeSerializable(staticResource);
        dest.writeSerializable(htmlResource);
        dest.writeSerializable(trackingEvents);
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable framework looks up this static CREATOR field by name to rebuild single
     * instances and arrays.
     */
    public static final Parcelable.Creator<Companion> CREATOR = new Parcelable.Creator<Companion>() {
        @Override
        public Companion createFromParcel(Parcel in) {
            return new Companion(in);
        }

        @Override
        public Companion[] newArray(int size) {
            return new Companion[size];
        }
    };
}
