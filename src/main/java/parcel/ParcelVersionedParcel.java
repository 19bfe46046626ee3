/*
 * Implements VersionedParcel on top of an Android Parcel. Plain values are written and read
 * directly, and each field is framed by a size and id header. setOutputField and closeField write
 * each field as a size placeholder, the id, then the payload, and closeField patches in the real
 * size afterwards. readField walks these headers from startPosition to endPosition to find a
 * requested field. createSubParcel makes a child view over the same Parcel that shares the method
 * and class caches.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

public class ParcelVersionedParcel extends VersionedParcel {

    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;
    /**
     * Maps the id of each field being written to the parcel position of its size header, so
     * closeField can go back and patch that header.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public int scanPosition;
    /**
     * A value of -1 means no field is open for writing, so the first setOutputField has nothing to
     * close.
     */
    public int currentFieldId = -1;
    public int currentFieldTag = -1;

    public ParcelVersionedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(),
                new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelVersionedParcel(
            Parcel p, int start, int end, String prefix,
            ArrayMap<String, Method> readCache,
            ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> classCache) {

        super(readCache, writeCache, classCache);
        this.parcel = p;
        this.startPosition = start;
        this.endPosition = end;
        this.scanPosition = startPosition;
        this.prefix = prefix;
    }

    /**
     * Writes the length, or -1 for null, before the bytes, so readByteArray can tell a null array
     * from an empty one.
     */
    @Override
    public void writeByteArray(byte[] value) {
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    /**
     * The prefix is the length of the slice, not of the whole array, so a reader gets exactly
     * length bytes starting at offset.
     */
    @Override
    public void writeByteArray(byte[] value, int offset, int length) {
        if (value != null) {
            parcel.writeInt(length);
            parcel.writeByteArray(value, offset, length);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeLong(long value) {
        parcel.writeLong(value);
    }

    @Override
    public void writeFloat(float value) {
        parcel.writeFloat(value);
    }

    @Override
    public void writeDouble(double value) {
        parcel.writeDouble(value);
    }

    @Override
    public void writeStrongBinder(IBinder value) {
        parcel.writeStrongBinder(value);
    }

    @Override
    public void writeStrongInterface(IInterface value) {
        parcel.writeStrongInterface(value);
    }

    @Override
    public void writeBundle(Bundle value) {
        parcel.writeBundle(value);
    }

    @Override
    public void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, parcel, 0);
    }

    @Override
    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    @Override
    public void writeParcelable(Parcelable value) {
        parcel.writeParcelable(value, 0);
    }

    @Override
    public void writeString(String value) {
        parcel.writeString(value);
    }

    /**
     * Patches the size word after the payload is written. For example, a header at position 100
     * followed by an int payload ends at 112, so 12 is written at 100 and the position goes back
     * to 112. The stored size includes the header, which is the amount readField adds to
     * scanPosition.
     */
    @Override
    public void closeField() {
        if (currentFieldId >= 0) {
            int position = offsets.get(currentFieldId);
            int length = parcel.dataPosition();
            parcel.setDataPosition(position);
            parcel.writeInt(length - position);
            parcel.setDataPosition(length);
        }
    }

    @Override
    public VersionedParcel createSubParcel() {
        return new ParcelVersionedParcel(parcel, parcel.dataPosition(),
                scanPosition == startPosition ? endPosition : scanPosition,
                prefix + "  ", mReadCache, mWriteCache, mParcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero int reads as true, which matches the 0 or 1 written by writeBoolean.
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int length = parcel.readInt();

        if (length < 0) {
            return null;
        } else {
            byte[] result = new byte[length];
            parcel.readByteArray(result);
            return result;
        }
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    /**
     * Returns true once the last header read carries the requested id; a header reached by
     * scanning leaves the parcel right after its id, so the next reads return that field's
     * payload. Otherwise it jumps to scanPosition, reads the size and id, and moves scanPosition
     * forward by the size. It returns false early when the id's decimal text sorts after the
     * requested one. At the end of the range it reports whether the last header matched.
     */
    @Override
    public boolean readField(int fieldId) {
        while (true) {
            if (this.scanPosition >= this.endPosition) {
                return currentFieldTag == fieldId;
            } else {
                if (currentFieldTag == fieldId) {
                    return true;
                } else if (String.valueOf(this.currentFieldTag).compareTo(String.valueOf(fieldId)) > 0) {
                    return false;
                } else {
                    this.parcel.setDataPosition(this.scanPosition);

                    int size = this.parcel.readInt();
                    currentFieldTag = this.parcel.readInt();

                    this.scanPosition += size;
                }
            }
        }
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public long readLong() {
        return parcel.readLong();
    }

    @Override
    public float readFloat() {
        return parcel.readFloat();
    }

    @Override
    public double readDouble() {
        return parcel.readDouble();
    }

    @Override
    public IBinder readStrongBinder() {
        return parcel.readStrongBinder();
    }

    @Override
    public Bundle readBundle() {
        return parcel.readBundle(getClass().getClassLoader());
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return (T) parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    /**
     * Closes any open field, records where this field's header starts, and writes a zero size
     * placeholder followed by the id; the next setOutputField or closeField then fixes the size.
     */
    @Override
    public void setOutputField(int fieldId) {
        this.closeField();
        this.currentFieldId = fieldId;
        this.offsets.put(fieldId, this.parcel.dataPosition());
        this.writeInt(0);
        this.writeInt(fieldId);
    }

    @Override
    public void writeBoolean(boolean value) {
        this.parcel.writeInt(value ? 1 : 0);
    }
}
