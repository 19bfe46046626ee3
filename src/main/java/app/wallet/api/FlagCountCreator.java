/*
 * Rebuilds a FlagCountParcelable from SafeParcel-format data, mirroring its writeToParcel: field 1
 * is the flag and field 2 the count. It reads fields in any order up to the object's end from the
 * header and skips ids it does not know.
 */
package app.wallet.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagCountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel)  {
        int validate = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for absent fields: a parcel holding only field 2 = 5 yields enabled false,
        // count 5.
        boolean enabled = false;
        int count = 0;

        int index;
        while((index = parcel.dataPosition()) < validate) {
            index = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(index)) {
                case 1:
                    enabled = SafeParcelReader.readBoolean(parcel, index);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(parcel, index);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, index);
            }
        }

        // Throws if the read position does not land exactly on the object's end.
        SafeParcelReader.ensureAtEnd(parcel, validate);
        return new FlagCountParcelable(enabled, count);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FlagCountParcelable[size];
    }
}
