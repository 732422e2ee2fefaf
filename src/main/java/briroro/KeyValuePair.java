/*
 * Wraps a key string and a value string so they can be written to and rebuilt from a Parcel.
 * writeToParcel writes the key and then the value, and the Parcel constructor reads them back in
 * that order.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

public final class KeyValuePair implements Parcelable {
    public String key;
    public String value;

    public KeyValuePair(Parcel parcel) {
        // These reads must follow the order of writeToParcel; swapping them would swap key and
        // value.
        key = parcel.readString();
        value = parcel.readString();
    }

    public KeyValuePair() {
        //empty ctor
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<KeyValuePair> CREATOR = new Parcelable.Creator<KeyValuePair>() {
        @Override
        public KeyValuePair createFromParcel(final Parcel source) {
            return new KeyValuePair(source);
        }

        @Override
        public KeyValuePair[] newArray(final int size) {
            return new KeyValuePair[size];
        }
    };

}
