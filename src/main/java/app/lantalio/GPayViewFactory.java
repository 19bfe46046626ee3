package app.lantalio;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Builds the Google Pay button platform view; creation params are decoded with StandardMessageCodec.
 */
public class GPayViewFactory extends PlatformViewFactory {
    public GPayViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int id, Object createParams) {
        // Unchecked cast: createParams must be a map from string keys, or the cast fails here.
        Map<String, Object> map = (Map<String, Object>) createParams;

        return new GPayPlatformView(context, id, map);
    }
}
