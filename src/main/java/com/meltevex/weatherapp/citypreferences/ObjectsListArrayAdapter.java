/*
 * Array adapter for string rows that paints the row at one fixed position orange and every other
 * row with the item background. The colour is set on every getView call, so recycled row views
 * never keep an old highlight.
 */
package com.meltevex.weatherapp.citypreferences;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.meltevex.weatherapp.R;

public class ObjectsListArrayAdapter extends ArrayAdapter<String> {
    /**
     * Fixed at construction; -1 or any out-of-range value highlights no row.
     */
    private final int selectedPosition;

    public ObjectsListArrayAdapter(Context context, String[] objects, int selectedPosition) {
        super(context, R.layout.view_list_item, R.id.list_item_text, objects);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        if (position == selectedPosition) {
            v.setBackgroundColor(getContext().getResources().getColor(R.color.orange));
        } else {
            v.setBackgroundColor(getContext().getResources().getColor(R.color.item_background));
        }

        return v;
    }
}
