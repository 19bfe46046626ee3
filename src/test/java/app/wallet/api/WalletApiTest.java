/*
 * Tests the wallet API's value types and entry points: parcelables written and read back through
 * their CREATORs, a hand-built parcel with an extra field, ServiceRequest's argument checks, and
 * the client that ClientFactory returns. The roundTrip helper serves the parcel tests; the others
 * build their inputs inline.
 */
package app.wallet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.OptionalModuleApi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class WalletApiTest {

    /**
     * Writes the value, rewinds, reads it back through the given creator, then recycles the
     * parcel.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position after the data; without this rewind the creator would start
        // reading past what was written.
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    @Test
    public void parcelablesReadBackThroughTheirCreators() {
        FlagCountParcelable flag = roundTrip(new FlagCountParcelable(true, 7), FlagCountParcelable.CREATOR);
        assertTrue(flag.isEnabled());
        assertEquals(7, flag.getCount());

        LevelParcelable level = roundTrip(new LevelParcelable(3, true), LevelParcelable.CREATOR);
        assertEquals(3, level.getLevel());
        assertTrue(level.isEnabled());

        WindowParcelable window = roundTrip(new WindowParcelable(1, 2, 1000L, 5000L, 9), WindowParcelable.CREATOR);
        assertEquals(1, window.getTypeCode());
        assertEquals(2, window.getFlags());
        assertEquals(9, window.getLimit());
        assertEquals(5000L, window.range.end);
        // With a null end the range reads back as null.
        assertNull(roundTrip(new WindowParcelable(1, 2, 1000L, null, 9), WindowParcelable.CREATOR).range);

        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("pay"), PendingIntent.FLAG_IMMUTABLE);
        assertEquals(intent, roundTrip(new PendingIntentParcelable(intent), PendingIntentParcelable.CREATOR).pendingIntent);
        // A null pending intent comes back as null.
        assertNull(roundTrip(new PendingIntentParcelable(null), PendingIntentParcelable.CREATOR).pendingIntent);
    }

    @Test
    public void unknownFieldsAreSkipped() {
        Parcel parcel = Parcel.obtain();
        // The int from beginHeader must be handed to finishHeader after the last field is written.
        int header = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, 4);
        // Field 9 is not one LevelParcelable reads; it sits between the two it does, so the reader
        // must skip it to reach field 2.
        ParcelWriter.writeLong(parcel, 9, 123L, false);
        ParcelWriter.writeBoolean(parcel, 2, true);
        ParcelWriter.finishHeader(parcel, header);
        parcel.setDataPosition(0);
        LevelParcelable level = LevelParcelable.CREATOR.createFromParcel(parcel);
        assertEquals(4, level.getLevel());
        assertTrue(level.isEnabled());
        // The read ends exactly at the end of the data, so the unknown long was passed over whole.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }

    @Test
    public void requestNeedsApisAndAListenerForItsExecutor() {
        // A lambda with no features is enough; the builder only needs one API.
        OptionalModuleApi api = () -> new Feature[0];
        assertEquals(List.of(api), ServiceRequest.builder().addApi(api).build().getApis());
        try {
            ServiceRequest.builder().build();
            throw new AssertionError("built without APIs");
        } catch (IllegalArgumentException e) {
            assertEquals("APIs must not be empty.", e.getMessage());
        }
        try {
            // Supplying an executor while the listener is null is refused with a
            // NullPointerException.
            new ServiceRequest(List.of(api), null, Runnable::run, false, null);
            throw new AssertionError("executor without listener");
        } catch (NullPointerException e) {
            assertEquals("Listener must not be null when listener executor is set.", e.getMessage());
        }
    }

    @Test
    public void factoryGivesAClient() {
        WalletClient client = ClientFactory.create(RuntimeEnvironment.getApplication());
        // The factory's client reports not ready and cancels a payment-data load, as asserted
        // here.
        assertFalse(client.isReadyToPay().getResult().isEnabled());
        assertTrue(client.loadPaymentData(ServiceRequest.builder().addApi(() -> new Feature[0]).build()).isCanceled());
    }
}
