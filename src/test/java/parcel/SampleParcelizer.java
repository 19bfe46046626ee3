/*
 * Reads and writes a Sample as four fields under ids 1 to 4. Read and write must use the same id
 * for each field, or values land in the wrong members.
 */
package parcel;

import androidx.versionedparcelable.VersionedParcel;
import androidx.versionedparcelable.VersionedParcelable;

// What the versionedparcelable compiler generates for Sample; found by its name.
public final class SampleParcelizer {

    public static class Sample implements VersionedParcelable {
        public int number;
        public String text;
        public long count;
        public byte[] bytes;
    }

    public static Sample read(VersionedParcel parcel) {
        Sample sample = new Sample();
        // Each read passes the member's fresh value as the default, which comes back when that id
        // is absent.
        sample.number = parcel.readInt(sample.number, 1);
        sample.text = parcel.readString(sample.text, 2);
        sample.count = parcel.readLong(sample.count, 3);
        sample.bytes = parcel.readByteArray(sample.bytes, 4);
        return sample;
    }

    public static void write(Sample sample, VersionedParcel parcel) {
        parcel.writeInt(sample.number, 1);
        parcel.writeString(sample.text, 2);
        parcel.writeLong(sample.count, 3);
        parcel.writeByteArray(sample.bytes, 0, sample.bytes.length, 4);
    }
}
