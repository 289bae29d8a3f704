/*
 * Holds the city ListView; onCreateView finds it and then notifies the IFragmentCallback
 * registered beforehand, giving the host its cue to set an adapter.
 */
package cj.roadcams.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cj.roadcams.R;
import cj.roadcams.interfaces.IFragmentCallback;

public class CityListFragment extends Fragment {
    private ListView cityListView;
    private IFragmentCallback fragmentCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_list, container, false);
        cityListView = view.findViewById(R.id.lvCityList);
        // Fires before onCreateView returns, so the view exists but is not yet attached to the
        // container.
        if (fragmentCallback != null) {
            fragmentCallback.onFragmentViewCreated(this);
        }
        return view;
    }

    /**
     * Only delegates to the superclass, so attaching adds no behaviour of its own.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Valid only after onCreateView; before it cityListView is null.
     */
    public void setCityListAdapter(ListAdapter adapter) {
        this.cityListView.setAdapter(adapter);
    }

    public void setFragmentCallback(IFragmentCallback callback) {
        this.fragmentCallback = callback;
    }

    public ListView getCityListView() {
        return cityListView;
    }
}
