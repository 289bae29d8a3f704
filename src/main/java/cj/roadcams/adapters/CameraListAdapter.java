/*
 * Adapts camera items to list rows, keeping them in its own list rather than ArrayAdapter's
 * storage. The add, getItem, getCount, clear and sort overrides all work on that list, and none of
 * them calls notifyDataSetChanged, so callers must do so after changing data. getView picks the
 * plain or favourites row layout from the favourite-show flag. It wires the star icon to the
 * registered FavouriteCallback, which decides what adding or removing a favourite means.
 */
package cj.roadcams.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cj.roadcams.R;
import cj.roadcams.interfaces.ICameraListAdapter;
import cj.roadcams.objects.CameraItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CameraListAdapter extends ArrayAdapter<CameraItem> {
    private final Context context;
    private final ArrayList<CameraItem> cameraArrayList;
    /**
     * Boxed flag that getView unboxes, so it must not be set to null.
     */
    private Boolean isFavouriteShow = false;
    private ICameraListAdapter.FavouriteCallback callback;

    public CameraListAdapter(Context context) {
        super(context, R.layout.camera_list_item);
        this.context = context;
        this.cameraArrayList = new ArrayList<>();
    }

    /**
     * Inflates a new row on every call and ignores convertView, so row views are never recycled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isFavouriteShow) {
            rowView = inflater.inflate(R.layout.favourite_list_item, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.camera_list_item, parent, false);
        }
        final CameraItem cameraItem = cameraArrayList.get(position);
        ImageView iv = rowView.findViewById(R.id.ivItemIcon);
        if (cameraItem.isFavourite()) {
            iv.setImageResource(R.drawable.favstar_on);
        } else {
            iv.setImageResource(R.drawable.favstar_off);
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    // Favourite state is read when the star is tapped, not when the row was built,
                    // so the call matches the item's current state even if the icon is stale.
                    if(cameraItem.isFavourite()){
                        callback.onRemove(cameraItem);
                    } else {
                        callback.onAdd(cameraItem);
                    }
                }
            }
        });
        // Only the favourites layout shows a header, filled with the camera's city name.
        if (isFavouriteShow){
            TextView tvItemHeader = rowView.findViewById(R.id.tvItemHeader);
            tvItemHeader.setText(cameraItem.cityName);
        }
        TextView tvItemTitle = rowView.findViewById(R.id.tvItemTitle);
        tvItemTitle.setText(cameraItem.title);
        return rowView;
    }

    @Override
    public void add(CameraItem object) {
        cameraArrayList.add(object);
    }

    @Override
    public CameraItem getItem(int position) {
        return cameraArrayList.get(position);
    }

    @Override
    public int getCount() {
        return cameraArrayList.size();
    }

    @Override
    public void clear() {
        cameraArrayList.clear();
    }

    /**
     * Sorts in place; Collections.sort is stable, so cameras with equal titles keep their
     * insertion order.
     */
    @Override
    public void sort(Comparator<? super CameraItem> comparator) {
        Collections.sort(cameraArrayList, comparator);
    }

    public void registerCallback(ICameraListAdapter.FavouriteCallback callback){
        this.callback = callback;
    }

    public void setFavouriteShow(Boolean favouriteShow) {
        isFavouriteShow = favouriteShow;
    }
}
