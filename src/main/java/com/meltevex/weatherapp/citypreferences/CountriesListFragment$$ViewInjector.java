/*
 * Binds the fragment's list field to the view with id android.R.id.list, which ButterKnife
 * requires to be present, and sets the field back to null in reset.
 */
package com.meltevex.weatherapp.citypreferences;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

/**
 * Generated class from Butter Knife. Do not modify!
 */
public class CountriesListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CountriesListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'list'");
    target.list = (ListView) view;
  }

  public static void reset(CountriesListFragment target) {
    target.list = null;
  }
}
