/*
 * Provides an empty Parcelable base that JCCResponse requires of its content. It holds no state,
 * so writing it stores nothing, and reading it back just builds a new instance.
 */
package jp.minodex.jcc.net;

import android.os.Parcel;
import android.os.Parcelable;

public class JCCResponseContent implements Parcelable {
    public JCCResponseContent() {
        // 内部では何もすることがない
    }

    private JCCResponseContent(Parcel in) {
        // 内部では何もすることがない
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // 内部では何もすることがない
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public JCCResponseContent createFromParcel(Parcel in) {
            return new JCCResponseContent(in);
        }

        public JCCResponseContent[] newArray(int size) {
            return new JCCResponseContent[size];
        }
    };
}
