/*
 * Immutable time-window value sent as a Parcel, with a type code, flags, a limit and optional
 * start and end times. The constructor derives range from the two times. writeToParcel writes five
 * fields that WindowCreator reads back by the same ids. Range is not written itself; it is derived
 * again from the times after each read.
 */
package app.wallet.api;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

import com.google.android.gms.common.internal.Preconditions;

public class WindowParcelable extends ParcelableBase {
    public static final Parcelable.Creator<WindowParcelable> CREATOR = new WindowCreator();
    public final int typeCode;
    public final int flags;
    public final Long startMillis;
    public final Long endMillis;
    public final int limit;
    /**
     * Derived only, never parcelled; the constructor rebuilds it from the times, so it stays
     * consistent after a round trip.
     */
    public final Range range;

    public WindowParcelable(int typeCode, int flags, Long startMillis, Long endMillis, int limit) {
        this.typeCode = typeCode;
        this.flags = flags;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.limit = limit;
        // Example: start 1000 and end 5000 give Range(1000, 5000); end 0 or either time null gives
        // null. Checking end first keeps Range's non-zero check from throwing on this path.
        this.range = startMillis != null && endMillis != null && endMillis != 0L ? new Range(startMillis, endMillis) : null;
    }

    public int getLimit() { return this.limit; }
    public int getFlags() { return this.flags; }
    public int getTypeCode() { return this.typeCode; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int header = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, getTypeCode());
        ParcelWriter.writeInt(parcel, 2, getFlags());
        ParcelWriter.writeLong(parcel, 3, this.startMillis, false);
        ParcelWriter.writeLong(parcel, 4, this.endMillis, false);
        ParcelWriter.writeInt(parcel, 5, getLimit());
        ParcelWriter.finishHeader(parcel, header);
    }

    /**
     * Primitive start and end; the constructor rejects an end of 0 with an exception.
     */
    public static class Range {
        public final long start;
        public final long end;

        public Range(long start, long end) {
            Preconditions.checkNotZero(end);
            this.start = start;
            this.end = end;
        }
    }
}
