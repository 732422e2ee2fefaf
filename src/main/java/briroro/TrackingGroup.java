/*
 * Pairs a group name with a list of Companion objects and writes both to a Parcel: the name first,
 * then the list as a typed list that is rebuilt with Companion.CREATOR.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class TrackingGroup implements Parcelable {
    public String groupName;
    public List<Companion> items = new ArrayList<>();

    public TrackingGroup(Parcel parcel) {
        groupName = parcel.readString();
        // createTypedArrayList replaces the default empty list. If a null list was written, it
        // returns null, so items can be null after unparcelling.
        items = parcel.createTypedArrayList(Companion.CREATOR);
    }

    public TrackingGroup() {
        /* Empty constructor */
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(groupName);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<TrackingGroup> CREATOR = new Parcelable.Creator<TrackingGroup>() {
        @Override
        public TrackingGroup createFromParcel(final Parcel source) {
            return new TrackingGroup(source);
        }

        @Override
        public TrackingGroup[] newArray(final int size) {
            return new TrackingGroup[size];
        }
    };

}
