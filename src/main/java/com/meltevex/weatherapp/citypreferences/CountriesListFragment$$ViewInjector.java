package com.meltevex.weatherapp.citypreferences;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class CountriesListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.meltevex.weatherapp.citypreferences.CountriesListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 16908298, "field 'list'");
    target.list = (android.widget.ListView) view;
  }

  public static void reset(com.meltevex.weatherapp.citypreferences.CountriesListFragment target) {
    target.list = null;
  }
}
