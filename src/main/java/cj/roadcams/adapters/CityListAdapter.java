/*
 * Adapts city items to list rows, keeping them in its own list. The add, addAll, getItem,
 * getCount, clear and sort overrides all use that list, and none notifies the view, so callers
 * call notifyDataSetChanged themselves. Each row shows the city title and an icon looked up by
 * drawable name.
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
import cj.roadcams.objects.CityItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class CityListAdapter extends ArrayAdapter<CityItem> {
    private final Context context;
    private final ArrayList<CityItem> cityArrayList;

    public CityListAdapter(Context context) {
        super(context, R.layout.city_list_item);
        this.context = context;
        this.cityArrayList = new ArrayList<>();
    }

    /**
     * Inflates a fresh row each time, ignoring convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.city_list_item, parent, false);
        CityItem cityItem = cityArrayList.get(position);
        TextView cityTitle = rowView.findViewById(R.id.tv_city_item_title);
        ImageView cityIcon = rowView.findViewById(R.id.iv_item_icon);
        if (cityItem.drawableName != null){
            // Resolves the name to a drawable in this app's package at run time; getIdentifier
            // returns 0 when no such resource exists, and the check then leaves the layout's
            // default icon.
            int imageId = parent.getResources().getIdentifier(cityItem.drawableName, "drawable", context.getPackageName());
            if (imageId > 0) {
                cityIcon.setImageResource(imageId);
            }
        }
        cityTitle.setText(cityItem.title);
        return rowView;
    }

    @Override
    public void addAll(Collection<? extends CityItem> collection) {
        // Appends without clearing, so call clear first to replace the list.
        cityArrayList.addAll(collection);
    }

    @Override
    public void add(CityItem object) {
        cityArrayList.add(object);
    }

    @Override
    public CityItem getItem(int position) {
        return cityArrayList.get(position);
    }

    @Override
    public int getCount() {
        return cityArrayList.size();
    }

    @Override
    public void clear() {
        cityArrayList.clear();
    }

    @Override
    public void sort(Comparator<? super CityItem> comparator) {
        Collections.sort(cityArrayList, comparator);
    }
}
