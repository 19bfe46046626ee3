/*
 * Rebuilds a LevelParcelable from SafeParcel-format data: field 1 is the int level and field 2 the
 * flag, matching LevelParcelable.writeToParcel. Fields are read until the object's end from the
 * header.
 */
package app.wallet.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LevelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel)  {
        int validate = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for absent fields: a parcel with only field 1 = 3 gives level 3, enabled false.
        int level = 0;
        boolean enabled = false;

        while(parcel.dataPosition() < validate) {
            int index = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(index)) {
                case 1:
                    level = SafeParcelReader.readInt(parcel, index);
                    break;
                case 2:
                    enabled = SafeParcelReader.readBoolean(parcel, index);
                    break;
                // Unknown ids are skipped, so data with extra fields still reads.
                default:
                    SafeParcelReader.skipUnknownField(parcel, index);
            }
        }

        // Throws if reading did not finish exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, validate);
        return new LevelParcelable(level, enabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LevelParcelable[size];
    }
}
