/*
 * Immutable flag-and-count value that crosses process boundaries as a Parcel. Its CREATOR is
 * FlagCountCreator, which reads back the two fields written here.
 */
package app.wallet.api;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public class FlagCountParcelable extends ParcelableBase {
    public static final Parcelable.Creator<FlagCountParcelable> CREATOR = new FlagCountCreator();
    public final boolean enabled;
    public final int count;

    public FlagCountParcelable(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }

    public boolean isEnabled() { return this.enabled; }
    public int getCount() { return this.count; }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Ids 1 and 2 must stay in step with FlagCountCreator, or values are read into the wrong
        // field or skipped.
        int header = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeBoolean(parcel, 1, this.isEnabled());
        ParcelWriter.writeInt(parcel, 2, this.getCount());
        ParcelWriter.finishHeader(parcel, header);
    }
}
