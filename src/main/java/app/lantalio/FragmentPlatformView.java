/*
 * Embeds a BlankFragment in Flutter as a platform view. The constructor builds a full-size
 * FrameLayout and gives it a fresh id. It adds the fragment into that container through the host
 * activity's fragment manager and registers the view in PlatformViewRegistry under Flutter's id.
 * dispose reverses both steps.
 */
package app.lantalio;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.View;
import android.widget.FrameLayout;

import host.HostActivity;

import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class FragmentPlatformView implements PlatformView {
    public final View view;
    public final BlankFragment fragment = new BlankFragment();

    public FragmentPlatformView(Context context, int id, Map<String, Object> creationParams) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        var container = new FrameLayout(context);
        container.setLayoutParams(params);
        // The fragment transaction finds its container by id, so the container needs one that does
        // not clash with other views.
        container.setId(View.generateViewId());
        // Precondition: the context must be a MutableContextWrapper whose base is a HostActivity,
        // or these casts throw ClassCastException.
        var activity = ((HostActivity)((MutableContextWrapper)context).getBaseContext());
        var fm = activity.getSupportFragmentManager();
        var ft = fm.beginTransaction();
        ft.add(container.getId(), fragment);
        // commit is asynchronous, so the fragment's view is created later, not before this
        // constructor returns.
        ft.commit();
        this.view = container;

        // Leaves the registry, with its fragment, on dispose.
        PlatformViewRegistry.getInstance().register(id, this);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void dispose() {
        PlatformViewRegistry.getInstance().unregister(this);
        var activity = ((HostActivity)((MutableContextWrapper)view.getContext()).getBaseContext());
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where commit would throw.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
