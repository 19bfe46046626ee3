package parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Base of the SafeParcel parcelables; subclasses write themselves with ParcelWriter.
 */
public abstract class ParcelableBase extends AbstractSafeParcelable {
}
