/*
 * Holds one phrase string and makes it Parcelable, writing the string as the only parcel entry and
 * reading it back in the Parcel constructor through CREATOR.
 */
package ui.phrase;

import android.os.Parcel;
import android.os.Parcelable;

public class FavoritePhrase implements Parcelable {
    private String phrase;

    public FavoritePhrase() {
        phrase = "";
    }

    public FavoritePhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getPhrase() {
        return phrase;
    }

    // Looked up by name through reflection in AidInputHelper
    public void b(String phrase) {
        // Stores an empty string in place of null.
        this.phrase = phrase == null ? "" : phrase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phrase);
    }

    protected FavoritePhrase(Parcel in) {
        this.phrase = "";
        // readString can return null, so the phrase may be null after unparceling.
        this.phrase = in.readString();
    }

    public static final Creator<FavoritePhrase> CREATOR = new Creator<FavoritePhrase>() {
        @Override
        public FavoritePhrase createFromParcel(Parcel source) {
            return new FavoritePhrase(source);
        }

        @Override
        public FavoritePhrase[] newArray(int size) {
            return new FavoritePhrase[size];
        }
    };
}
