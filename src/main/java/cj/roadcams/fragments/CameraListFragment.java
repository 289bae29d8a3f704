/*
 * Holds the camera ListView; onCreateView finds it and then tells the registered
 * IFragmentCallback, which is where the host can attach an adapter. The callback must be set
 * before the view is created, or no notice is sent.
 */
package cj.roadcams.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cj.roadcams.R;
import cj.roadcams.interfaces.IFragmentCallback;

public class CameraListFragment extends Fragment {
    private ListView cameraListView;
    private IFragmentCallback fragmentCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_list, container, false);
        cameraListView = view.findViewById(R.id.lvCameraList);
        if (fragmentCallback != null) {
            fragmentCallback.onFragmentViewCreated(this);
        }
        return view;
    }

    /**
     * Needs onCreateView to have run first, since cameraListView is null until then.
     */
    public void setCameraListViewAdapter(ListAdapter adapter) {
        this.cameraListView.setAdapter(adapter);
    }

    public void setFragmentCallback(IFragmentCallback callback) {
        this.fragmentCallback = callback;
    }

    public ListView getCameraListView() {
        return cameraListView;
    }
}
