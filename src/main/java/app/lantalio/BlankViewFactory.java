/*
 * Flutter platform-view factory that wraps each requested view in a FragmentPlatformView, passing
 * through Flutter's view id and the decoded creation params.
 */
package app.lantalio;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Builds the blank fragment platform view; params are decoded with StandardMessageCodec.
 */
public class BlankViewFactory extends PlatformViewFactory {
    public BlankViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int id, Object createParams) {
        // Unchecked cast: params must decode to a map or be null, otherwise this throws
        // ClassCastException.
        Map<String, Object> map = (Map<String, Object>) createParams;

        return new FragmentPlatformView(context, id, map);
    }
}
