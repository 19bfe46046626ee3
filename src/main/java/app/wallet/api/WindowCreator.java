/*
 * Reads a WindowParcelable back from SafeParcel format, using its writeToParcel ids: 1 type code,
 * 2 flags, 3 and 4 the start and end millis, 5 the limit. Fields are taken in whatever order they
 * appear until the object's end. Unknown ids are skipped, and absent fields keep their defaults.
 */
package app.wallet.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class WindowCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel)  {
        int validate = SafeParcelReader.validateObjectHeader(parcel);
        int typeCode = 0;

        int flags = 0;
        int limit = 0;
        // Boxed so that an absent time stays null, which stops WindowParcelable from building a
        // Range.
        Long startMillis = null;
        Long endMillis = null;
        while(parcel.dataPosition() < validate) {
            int index = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(index)) {
                case 1:
                    typeCode = SafeParcelReader.readInt(parcel, index);
                    break;
                case 2:
                    flags = SafeParcelReader.readInt(parcel, index);
                    break;
                case 3:
                    startMillis = SafeParcelReader.readLongObject(parcel, index);
                    break;
                case 4:
                    endMillis= SafeParcelReader.readLongObject(parcel, index);
                    break;
                case 5:
                    limit = SafeParcelReader.readInt(parcel, index);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, index);
            }
        }

        // Throws if the read position is not exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, validate);
        return new WindowParcelable(typeCode, flags, startMillis, endMillis, limit);
    }

    @Override
    public final Object[] newArray(int size) {
        return new WindowParcelable[size];
    }
}
