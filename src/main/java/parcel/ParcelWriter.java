package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Writes SafeParcel fields, which SafeParcelReader reads back; an object's fields go between
 * beginHeader and finishHeader.
 */
public final class ParcelWriter {

    public static int beginHeader(Parcel parcel) {
        // Returns the position to hand to finishHeader, which records there the size of everything
        // written in between.
        return SafeParcelWriter.beginObjectHeader(parcel);
    }

    public static void finishHeader(Parcel parcel, int header) {
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        // id is the field number SafeParcelReader matches on; it must be unique within one object.
        SafeParcelWriter.writeBoolean(parcel, id, value);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        SafeParcelWriter.writeInt(parcel, id, value);
    }

    public static void writeLong(Parcel parcel, int id, Long value, boolean writeNull) {
        // With writeNull false, a null value writes nothing for this id. With true, it writes an
        // empty field.
        SafeParcelWriter.writeLongObject(parcel, id, value, writeNull);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        SafeParcelWriter.writeParcelable(parcel, id, value, flags, writeNull);
    }
}
