/*
 * Flutter platform view that shows a WalletWebView directly, without a fragment. It stays in
 * PlatformViewRegistry under its Flutter id for its whole lifetime.
 */
package app.lantalio;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.platform.PlatformView;

import it.evroza.wallet.utils.view.WalletWebView;

import java.util.Map;

public class WebPlatformView implements PlatformView {
    public final WalletWebView webView;

    public WebPlatformView(Context context, int id, Map<String, Object> creationParams) {
        webView = new WalletWebView(context);

        // Default visibility
        webView.setVisibility(View.VISIBLE);

        // Registered by view id until dispose, which also destroys the web view.
        PlatformViewRegistry.getInstance().register(id, this);
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void dispose() {
        PlatformViewRegistry.getInstance().unregister(this);
        // The web view is destroyed only after it is unregistered, so the registry never hands out
        // a destroyed web view.
        webView.destroy();
    }
}
