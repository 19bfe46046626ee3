/*
 * Flutter platform-view factory that builds a WebPlatformView for each requested id.
 */
package app.lantalio;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Builds the web view platform view; params are decoded with StandardMessageCodec.
 */
public class WebViewFactory extends PlatformViewFactory {
    public WebViewFactory() {
        super(StandardMessageCodec.INSTANCE);
    }

    @Override
    public PlatformView create(Context context, int id, Object createParams) {
        // Unchecked cast: params must decode to a map or be null, else ClassCastException.
        Map<String, Object> map = (Map<String, Object>) createParams;

        return new WebPlatformView(context, id, map);
    }
}
