/*
 * Immutable level-and-flag value sent as a Parcel. Its CREATOR is LevelCreator, which reads back
 * the two fields written here.
 */
package app.wallet.api;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public class LevelParcelable extends ParcelableBase {
    public static final Parcelable.Creator<LevelParcelable> CREATOR = new LevelCreator();
    public final int level;
    public final boolean enabled;

    /**
     * The flag defaults to false, the same value LevelCreator uses when field 2 is absent.
     */
    public LevelParcelable(int level) {
        this(level, false);
    }

    public int getLevel() { return this.level; }
    public final boolean isEnabled() { return this.enabled; }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Ids 1 and 2 must match LevelCreator's cases.
        int header = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.getLevel());
        ParcelWriter.writeBoolean(parcel, 2, this.enabled);
        ParcelWriter.finishHeader(parcel, header);
    }

    public LevelParcelable(int level, boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }
}
