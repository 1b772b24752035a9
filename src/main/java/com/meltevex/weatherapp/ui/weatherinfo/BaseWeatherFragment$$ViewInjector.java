/*
 * Binds a BaseWeatherFragment to its inflated views for Butter Knife. inject looks up each id in
 * source through the finder, stores the ad WebView in the fragment's field, and attaches click
 * listeners that forward to the fragment's three handler methods. reset clears the stored field.
 */
package com.meltevex.weatherapp.ui.weatherinfo;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.meltevex.weatherapp.R;

// Generated code from Butter Knife. Do not modify!
public class BaseWeatherFragment$$ViewInjector {
  /**
   * Each lookup is required; the quoted text names the field or method that the library's error
   * reports if the view is missing.
   */
  public static void inject(ButterKnife.Finder finder, final BaseWeatherFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ad_layout, "field 'adWebView'");
    target.adWebView = (WebView) view;
    view = finder.findRequiredView(source, R.id.weather_city, "method 'onCityNameClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onCityNameClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.change_city, "method 'onChangeCityClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onChangeCityClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.show_more_apps, "method 'buttonAdClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.buttonAdClick(clickedView);
        }
      });
  }
  /**
   * Only the field is nulled; listeners already set on the views stay attached.
   */
  public static void reset(BaseWeatherFragment target) {
    target.adWebView = null;
  }
}
