package app.startup;

import androidx.startup.R;

// String resource whose value marks initializer entries in the provider meta-data.
public final class StartupIds {
    /**
     * Entries whose value differs from this string are ignored by discoverFromMetadata.
     */
    public static int metadataValueResId = R.string.androidx_startup;
}
