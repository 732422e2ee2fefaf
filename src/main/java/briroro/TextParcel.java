/*
 * Wraps a single string for passing through a Parcel. The Parcel constructor reads the one string
 * that writeToParcel writes, and CREATOR rebuilds instances from it. There is no no-argument
 * constructor, so callers must supply the text.
 */
package briroro;

import android.os.Parcel;
import android.os.Parcelable;

public final class TextParcel implements Parcelable {
    public String text;

    public TextParcel(Parcel parcel) {
        text = parcel.readString();
    }

    public TextParcel(String n) {
        text = n;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(text);
    }

    public static final Parcelable.Creator<TextParcel> CREATOR = new Parcelable.Creator<TextParcel>() {
        @Override
        public TextParcel createFromParcel(final Parcel source) {
            return new TextParcel(source);
        }

        @Override
        public TextParcel[] newArray(final int size) {
            return new TextParcel[size];
        }
    };

}
