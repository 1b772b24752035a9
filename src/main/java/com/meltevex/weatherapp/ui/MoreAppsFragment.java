/*
 * Stand-in for the ad network's "more apps" wall, which can't be had here: an opaque view titled
 * "More apps" over the weather screen.
 */
package com.meltevex.weatherapp.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltevex.weatherapp.R;

public class MoreAppsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(R.string.more_apps);
        view.setTextSize(28);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.item_text));
        view.setBackgroundColor(getResources().getColor(R.color.item_background));
        // Touches stop here instead of reaching the weather screen below.
        view.setClickable(true);
        return view;
    }
}
