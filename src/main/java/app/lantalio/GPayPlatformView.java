/*
 * Embeds a GPayButtonFragment in Flutter as a platform view. The constructor reads a
 * logger-context map and a merchant id from the creation params and builds the fragment from them.
 * It adds the fragment to a fresh full-size FrameLayout in the host activity's fragment manager,
 * then registers the view. dispose unregisters it and removes the fragment, and getFragment gives
 * registry users access to the fragment and its session.
 */
package app.lantalio;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.almevik.galtero_bridge.galtero_logger.GalteroLoggerContext;

import host.HostActivity;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class GPayPlatformView implements PlatformView {
    public final View view;
    public final GPayButtonFragment fragment;

    public GPayPlatformView(Context context, int id, Map<String, Object> creationParams) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        var container = new FrameLayout(context);
        container.setLayoutParams(params);
        container.setId(View.generateViewId());
        // Precondition: the context must be a MutableContextWrapper around a HostActivity, or the
        // casts throw ClassCastException.
        var activity = ((HostActivity)((MutableContextWrapper)context).getBaseContext());
        var fm = activity.getSupportFragmentManager();
        var ft = fm.beginTransaction();
        // creationParams must be non-null, with a map under "context" and a String under
        // "merchantId"; a null map throws NullPointerException here.
        var creationContext = (Map)creationParams.get("context");
        var ctx = GalteroLoggerContext.Companion.fromBridge(creationContext);
        this.fragment = GPayButtonFragment.newInstance(ctx, (String) creationParams.get("merchantId"));
        ft.add(container.getId(), fragment, GPayButtonFragment.FRAGMENT_TAG);
        ft.commit();
        this.view = container;

        // Registered under the Flutter view id so the fragment can be found later, until dispose
        // removes both.
        PlatformViewRegistry.getInstance().register(id, this);
    }

    /**
     * Callers that look this view up in PlatformViewRegistry by id reach the fragment, and through
     * getSession its pay session, here.
     */
    public GPayButtonFragment getFragment() {
        return this.fragment;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
        // Unregistering comes first, so registry lookups stop returning this view before its
        // fragment is removed.
        PlatformViewRegistry.getInstance().unregister(this);
        var activity = ((HostActivity)((MutableContextWrapper)view.getContext()).getBaseContext());
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
