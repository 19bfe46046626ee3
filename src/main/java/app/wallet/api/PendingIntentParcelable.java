/*
 * Wrapper that carries a single PendingIntent across a Parcel. PendingIntentCreator reads back the
 * one field written here.
 */
package app.wallet.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public class PendingIntentParcelable extends ParcelableBase {
    public static final Parcelable.Creator<PendingIntentParcelable> CREATOR = new PendingIntentCreator();
    public final PendingIntent pendingIntent;

    public PendingIntentParcelable(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int header = ParcelWriter.beginHeader(parcel);
        // Field 1 must match PendingIntentCreator; the caller's flags i are passed through to the
        // nested write.
        ParcelWriter.writeParcelable(parcel, 1, this.getPendingIntent(), i, false);
        ParcelWriter.finishHeader(parcel, header);
    }
}
