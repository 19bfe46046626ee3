/*
 * Supplies the fragment content for FragmentPlatformView, which adds it to its own container
 * through the host activity's fragment manager.
 */
package app.lantalio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.bridge.ResourceIdPair;

/**
 * Fragment that only inflates the layout behind ResourceIdPair.fragmentBlank.
 */
public class BlankFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself; the
     * container is passed only so layout params resolve against it.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                ResourceIdPair.fragmentBlank,
                container,
                false
        );
    }
}
