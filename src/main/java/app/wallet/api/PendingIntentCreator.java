/*
 * Rebuilds a PendingIntentParcelable from SafeParcel-format data whose only known field, id 1,
 * holds a nested PendingIntent. Other ids are skipped until the object's end.
 */
package app.wallet.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PendingIntentCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel)  {
        int validate = SafeParcelReader.validateObjectHeader(parcel);
        int index = 0;
        // Stays null when field 1 is absent, so the result can wrap a null PendingIntent.
        PendingIntent pendingIntent = null;

        while(parcel.dataPosition() < validate) {
            index = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(index)) {
                case 1:
                    // The nested PendingIntent is read through its own CREATOR within this field's
                    // bounds.
                    pendingIntent = SafeParcelReader.createParcelable(parcel, index, PendingIntent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, index);
            }
        }

        // Throws if the read position is not exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, validate);
        return new PendingIntentParcelable(pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PendingIntentParcelable[size];
    }
}
