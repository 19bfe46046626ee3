/*
 * Round-trips a sample object through ParcelVersionedParcel over a plain android Parcel, writing a
 * nested parcelable and an int under field ids and reading them back with defaults. It then stores
 * the same object in a Bundle through ParcelUtils, marshals that Bundle, and loads the object with
 * ParcelLoader. sample and assertSample hold the same literal values and must change together.
 */
package parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import androidx.versionedparcelable.ParcelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parcel.SampleParcelizer.Sample;

@RunWith(RobolectricTestRunner.class)
public class ParcelVersionedParcelTest {

    private static Sample sample() {
        Sample sample = new Sample();
        sample.number = 42;
        sample.text = "galtero";
        // 2^40 lies outside int range, so a long that was cut down to an int would fail the check.
        sample.count = 1L << 40;
        sample.bytes = new byte[] {9, 8, 7};
        return sample;
    }

    private static void assertSample(Sample read) {
        assertEquals(42, read.number);
        assertEquals("galtero", read.text);
        assertEquals(1L << 40, read.count);
        assertArrayEquals(new byte[] {9, 8, 7}, read.bytes);
    }

    @Test
    public void writesAndReadsBackFieldByField() {
        Parcel parcel = Parcel.obtain();
        ParcelVersionedParcel out = new ParcelVersionedParcel(parcel);
        out.writeVersionedParcelable(sample(), 1);
        out.writeInt(5, 2);
        out.closeField();
        // Writing leaves the position at the end of the data; without rewinding, the reader would
        // start past it.
        parcel.setDataPosition(0);

        ParcelVersionedParcel in = new ParcelVersionedParcel(parcel);
        assertSample(in.readVersionedParcelable(null, 1));
        assertEquals(5, in.readInt(0, 2));
        // Field 3 was never written, so the default of -1 comes back.
        assertEquals(-1, in.readInt(-1, 3));
        parcel.recycle();
    }

    @Test
    public void loadsFromABundleAndRefusesOtherParcels() {
        Bundle bundle = new Bundle();
        ParcelUtils.putVersionedParcelable(bundle, "k", sample());
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        Sample loaded = ParcelLoader.readParcelFromBundle(read, "k");
        assertSample(loaded);
        // A key with no entry yields null rather than an exception.
        assertNull(ParcelLoader.readParcelFromBundle(read, "absent"));
        try {
            ParcelLoader.unwrapParcel(new Bundle());
            throw new AssertionError("a Bundle was unwrapped");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid parcel", e.getMessage());
        }
    }
}
