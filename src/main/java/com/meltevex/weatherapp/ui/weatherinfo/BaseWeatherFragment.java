/*
 * Base fragment that loads one city's daily weather and hands it to a subclass through
 * showWeatherInfo. On resume it decides whether a refresh is due, then initializeWeather picks a
 * source from shared preferences: a stored city id, a stored city name, the last GPS fix, or an IP
 * geolocation lookup. Each request runs on a new thread and delivers its result on the main
 * thread. Success stores the city and update time in preferences and shows the data; failure swaps
 * the shared progress dialog for an error dialog. A city picked in SetCityActivity comes back
 * through onActivityResult and starts a fresh load.
 */
package com.meltevex.weatherapp.ui.weatherinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.appfireworks.android.track.AppTracker;
import com.meltevex.weatherapp.R;
import com.meltevex.weatherapp.api.GeoIpService;
import com.meltevex.weatherapp.api.WeatherService;
import com.meltevex.weatherapp.citypreferences.SetCityActivity;
import com.meltevex.weatherapp.location.gps.GpsReceiver;
import com.meltevex.weatherapp.location.gps.GpsTracking;
import com.meltevex.weatherapp.model.DailyCityWeather;
import com.meltevex.weatherapp.model.GeoIpLocation;
import com.meltevex.weatherapp.ui.MoreAppsFragment;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseWeatherFragment extends Fragment {

    /**
     * Filled by ButterKnife.inject in onViewCreated and null before that call.
     */
    @InjectView(R.id.ad_layout)
    protected WebView adWebView;
    /**
     * Shared by every load path: created in initializeWeather, retitled by the load methods, and
     * dismissed on success or error, so it must be set before any response arrives.
     */
    protected ProgressDialog findingUserLocationDialog;
    /**
     * True until the first onResume finishes, which forces a load on that resume whatever the
     * stored times say.
     */
    private boolean justLaunched = true;
    private boolean firstStart = false;
    /**
     * Collects every request subscription so that onDestroy can cancel them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While justLaunched is still true the first resume always loads; later resumes check the
        // stored update time and day period.
        if(isNeedToUpdateWeather()){
            initializeWeather();
        }
        // Cleared after the check so that every later resume is judged by time alone.
        justLaunched = false;
    }

    // Requests still running when the fragment is destroyed are dropped, so no answer reaches it.
    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before adWebView is used below, since the field is only filled by this call.
        ButterKnife.inject(this, view);

        WebSettings wvsettings = adWebView.getSettings();
        wvsettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wvsettings.setJavaScriptEnabled(true);
        adWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Loads the bundled ad page from the app's assets, with JavaScript enabled and allowed to
        // open windows.
        adWebView.loadUrl("file:///android_asset/ad_html.html");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1619 is the request code that both city click handlers pass to startActivityForResult.
        // Dropping the old dialog makes initializeWeather build a new one; any other code or
        // result goes to the superclass.
        if(requestCode == 1619 && resultCode == Activity.RESULT_OK){
            findingUserLocationDialog = null;
            initializeWeather();
        }else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.weather_city)
    protected void onCityNameClicked(View view){
        // Logs an analytics event with two trackers, then opens the city picker. The view argument
        // is never read, so showRetryScreen can pass null.
        FlurryAgent.logEvent("CITYNAME_CLICK");
        AppTracker.event(getActivity(), "CITYNAME_CLICK");
        Intent i = new Intent(getActivity(), SetCityActivity.class);
        startActivityForResult(i, 1619);
    }

    @OnClick(R.id.change_city)
    protected void onChangeCityClick(View view){
        // Same flow as onCityNameClicked under a different event name; both return through the
        // 1619 branch of onActivityResult.
        FlurryAgent.logEvent("LOCATION_CLICK");
        AppTracker.event(getActivity(), "LOCATION_CLICK");
        Intent i = new Intent(getActivity(), SetCityActivity.class);
        startActivityForResult(i, 1619);
    }

    /**
     * Called on the main thread with a successful response, after preferences have been updated.
     */
    protected abstract void showWeatherInfo(DailyCityWeather cityWeather);


    private void afterRequestCompleteSuccess(DailyCityWeather cityWeather){
        // Relies on the dialog created in initializeWeather still being set.
        findingUserLocationDialog.dismiss();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // A name the user chose is kept; only a missing name is filled in from the response.
        if(!prefs.contains("pref_location_city")){
            editor.putString("pref_location_city", cityWeather.getCity().getName());
        }
        editor.putLong("pref_last_update_weather", new Date().getTime());
        // The single apply commits all three edits. Once the id is stored, later initializeWeather
        // calls take the loadWeatherById path.
        editor.putString("pref_location", cityWeather.getCity().getId().toString()).apply();

        showWeatherInfo(cityWeather);
    }


    @OnClick(R.id.show_more_apps)
    protected void buttonAdClick(View view){
        Log.d("button", "ad click");
        FlurryAgent.logEvent("MOREAPPS_CLICK");
        AppTracker.event(getActivity(), "MOREAPPS_CLICK");

        Fragment apps = new MoreAppsFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The fragment is added over the activity's content view rather than replacing this one,
        // and the back-stack entry lets Back remove it.
        ft.addToBackStack("ad_more_apps");
        ft.add(android.R.id.content, apps);
        ft.commit();
    }

    /**
     * An empty "pref_location" means no city id has been resolved yet. A city chosen by the user
     * ("pref_location_city" with "pref_location_country") is then loaded by name; with none, the
     * user is located by last known GPS fix, falling back to IP lookup when there is no fix.
     */
    private void initializeWeather(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String weatherLocation = prefs.getString("pref_location", "");
        String cityName = prefs.getString("pref_location_city", "");
        // An existing dialog is reused rather than stacked, and shown again for each load. It is
        // non-cancelable, so the user cannot dismiss it while a load is in flight.
        if(findingUserLocationDialog == null) {
            findingUserLocationDialog = new ProgressDialog(getActivity());
            findingUserLocationDialog.setTitle(R.string.determining_your_location);
            findingUserLocationDialog.setMessage(getString(R.string.please_wait));
            findingUserLocationDialog.setCancelable(false);
        }
        findingUserLocationDialog.show();

        // Example: on first run both keys are empty, so the GPS path is taken; a picked city with
        // no id yet gives a "name,country" query.
        if(weatherLocation.isEmpty() && cityName.isEmpty()){
            GpsReceiver.LocationResult locResult = new GpsReceiver.LocationResult() {
                @Override
                public void onLocationResult(Location location) {
                    // A null result means there is no last known fix, so the IP lookup supplies
                    // coordinates instead.
                    if(location == null){
                        loadLocationFromIp();
                    }else{
                        loadWeather(location);
                    }
                }
            };
            GpsTracking.getLastKnowLocation(getActivity(), locResult);
        }else if(weatherLocation.isEmpty()){
            // If no country is stored, the query ends in a bare comma, as in "name,".
            loadWeatherByName(cityName + "," + prefs.getString("pref_location_country", ""));
        }else{
            loadWeatherById(weatherLocation);
        }
    }

    private void loadLocationFromIp(){
        GeoIpService service = new GeoIpService();
        Observable<GeoIpLocation> observableLocation = service.getLocationInfoFromWeb();
        // The lookup runs on a new thread and its callbacks arrive on the main thread, where the
        // dialogs are touched.
        subscriptions.add(observableLocation.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GeoIpLocation>(){

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showRetryScreen();
                    }

                    @Override
                    public void onNext(GeoIpLocation geoIpLocation) {
                        // A reply with an empty city is treated like an error and offers a retry.
                        if(geoIpLocation.getCity().isEmpty()){
                            showRetryScreen();
                        }else{
                            // The provider string is only a label; the IP coordinates become a
                            // Location for the coordinate-based weather request.
                            Location loc = new Location("GPS");
                            loc.setLongitude(geoIpLocation.getLon());
                            loc.setLatitude(geoIpLocation.getLat());
                            loadWeather(loc);

                        }
                    }
                }));



    }

    /**
     * Offers three choices: OK reruns initializeWeather from the stored preferences, choose city
     * opens the picker, and cancel finishes the host activity.
     */
    private void showRetryScreen(){
        findingUserLocationDialog.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_load_weather)
                .setMessage(R.string.please_try_againg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        initializeWeather();
                    }
                })
                .setNeutralButton(R.string.choose_city, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onCityNameClicked(null);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .create();

        dialog.show();
    }

    private void loadWeatherByName(String location){
        // Retitles the dialog only while it is showing, switching its text from locating to
        // loading.
        if(findingUserLocationDialog != null && findingUserLocationDialog.isShowing()) {
            findingUserLocationDialog.setTitle(R.string.loading);
            findingUserLocationDialog.setMessage(getString(R.string.loading_weather_info));
        }

        WeatherService service = new WeatherService();
        // The language parameter comes from the weather_lang string resource.
        Observable<DailyCityWeather> observableWeather = service.getWeatherByName(location, getString(R.string.weather_lang));
        subscriptions.add(observableWeather.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DailyCityWeather>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showNoCityError();
                    }

                    @Override
                    public void onNext(DailyCityWeather cityWeather) {

                        afterRequestCompleteSuccess(cityWeather);
                    }
                }));
    }

    /**
     * Coordinate-based counterpart of loadWeatherByName, reached from a GPS fix or an IP lookup;
     * success and failure are handled the same way.
     */
    private void loadWeather(Location loc){
        if(findingUserLocationDialog != null && findingUserLocationDialog.isShowing()) {
            findingUserLocationDialog.setTitle(R.string.loading);
            findingUserLocationDialog.setMessage(getString(R.string.loading_weather_info));
        }

        WeatherService service = new WeatherService();
        Observable<DailyCityWeather> observableWeather = service.getWeather(loc, getString(R.string.weather_lang));
        subscriptions.add(observableWeather.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DailyCityWeather>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showNoCityError();
                    }

                    @Override
                    public void onNext(DailyCityWeather cityWeather) {

                        afterRequestCompleteSuccess(cityWeather);
                    }
                }));
    }

    private void loadWeatherById(String cityId){

        if(findingUserLocationDialog != null && findingUserLocationDialog.isShowing()) {
            findingUserLocationDialog.setTitle(R.string.loading);
            findingUserLocationDialog.setMessage(getString(R.string.loading_weather_info));
        }

        WeatherService service = new WeatherService();
        Observable<DailyCityWeather> observableWeather = service.getWeatherById(cityId, getString(R.string.weather_lang));
        subscriptions.add(observableWeather.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3)
                .subscribe(new Subscriber<DailyCityWeather>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                        showNoCityError();
                    }

                    @Override
                    public void onNext(DailyCityWeather cityWeather) {
                        afterRequestCompleteSuccess(cityWeather);
                    }
                }));
    }

    /**
     * Dismisses the progress dialog and shows a message with only an OK button; no retry is
     * started, so the screen stays as it was.
     */
    private void showNoCityError() {
        findingUserLocationDialog.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_load_weather)
                .setMessage(R.string.error_message_weather)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialog.show();
    }


    // Refresh on first launch, after more than an hour, or when the day/night period changes.
    private boolean isNeedToUpdateWeather(){
        // A refresh is first due when more than an hour has passed since the stored time. A
        // missing time reads as 0, so that case always counts as more than an hour.
        boolean needToUpdate = justLaunched;
        if(!justLaunched) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            long lastUpdateTime = prefs.getLong("pref_last_update_weather", 0);

            Calendar currentDate = GregorianCalendar.getInstance(Locale.getDefault());
            long oneHour = 3600 * 1000L;
            long currentTimeInMLS = currentDate.getTime().getTime();

            if (currentTimeInMLS - lastUpdateTime > oneHour) {
                needToUpdate = true;
            } else {
                // pref_day_period records the period of the last load. Example: 30 minutes after a
                // load, hour 23 with true stored falls to the else branch, loads and stores false;
                // hour 10 with false stored passes the inner check, loads and stores true. Hours 6
                // and 22 change nothing, and neither does a night hour with false stored.
                boolean dayPeriod = prefs.getBoolean("pref_day_period", true);
                long hour = currentDate.get(Calendar.HOUR_OF_DAY);

                if ((hour <= 22 && hour >= 6) || !dayPeriod) {
                    if (hour < 22 && hour > 6 && !dayPeriod) {
                        needToUpdate = true;
                        prefs.edit().putBoolean("pref_day_period", true).apply();
                    }
                } else {
                    needToUpdate = true;
                    prefs.edit().putBoolean("pref_day_period", false).apply();
                }
            }
        }

        if(needToUpdate){
            if(!firstStart){
                needToUpdate = true;
            }else{
                needToUpdate = false;
            }
        }
        return needToUpdate;
    }
}
