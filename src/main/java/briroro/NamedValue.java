/*
 * Holds a name string and a value string that can pass through a Parcel. The non-Parcel
 * constructors only set the fields, and CREATOR rebuilds instances by reading the name and then
 * the value.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

public final class NamedValue implements Parcelable {
    public String name;
    public String value;

    public NamedValue(Parcel parcel) {
        // Reads in the same order that writeToParcel writes. A null string written there comes
        // back as null.
        name = parcel.readString();
        value = parcel.readString();
    }

    public NamedValue(String n, String v) {
        name = n;
        value = v;
    }

    public NamedValue() {
        //empty ctor
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<NamedValue> CREATOR = new Parcelable.Creator<NamedValue>() {
        @Override
        public NamedValue createFromParcel(final Parcel source) {
            return new NamedValue(source);
        }

        @Override
        public NamedValue[] newArray(final int size) {
            return new NamedValue[size];
        }
    };

}
