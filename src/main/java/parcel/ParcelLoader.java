/*
 * Reads a VersionedParcelable back from a Bundle in which it is stored as a ParcelImpl inside an
 * inner Bundle under the key "a".
 */
package parcel;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;
import androidx.versionedparcelable.VersionedParcelable;

public class ParcelLoader {

    /**
     * Only a ParcelImpl carries a VersionedParcelable, so any other Parcelable, null included,
     * throws IllegalArgumentException.
     */
    public static <T extends VersionedParcelable> T unwrapParcel(Parcelable parcelable) {
        if (parcelable instanceof ParcelImpl) {
            return ((ParcelImpl) parcelable).getVersionedParcel();
        } else {
            throw new IllegalArgumentException("Invalid parcel");
        }
    }

    public static <T extends VersionedParcelable> T readParcelFromBundle(Bundle bundle, String key) {
        T t = null;
        // Any RuntimeException, including the IllegalArgumentException from unwrapParcel, ends in
        // null, the same result as a missing key.
        try {
            Bundle localBundle = bundle.getParcelable(key);
            if (localBundle == null) {
                return null;
            }
            // Sets this class's loader before the inner Bundle is unparceled, so that the
            // ParcelImpl stored in it can be resolved.
            localBundle.setClassLoader(ParcelLoader.class.getClassLoader());
            t = unwrapParcel(localBundle.getParcelable("a"));
            return t;
        } catch (RuntimeException e) {
            // an unreadable bundle yields null
        }
        return t;
    }

}
