/*
 * Wraps a single string value for passing through a Parcel, writing it in writeToParcel and
 * reading it back in the Parcel constructor. CREATOR uses that constructor, and there is no
 * no-argument constructor.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

public final class ValueParcel implements Parcelable {
    public String value;

    public ValueParcel(Parcel parcel) {
        value = parcel.readString();
    }

    public ValueParcel(String v) {
        value = v;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(value);
    }

    public static final Parcelable.Creator<ValueParcel> CREATOR = new Parcelable.Creator<ValueParcel>() {
        @Override
        public ValueParcel createFromParcel(final Parcel source) {
            return new ValueParcel(source);
        }

        @Override
        public ValueParcel[] newArray(final int size) {
            return new ValueParcel[size];
        }
    };

}
