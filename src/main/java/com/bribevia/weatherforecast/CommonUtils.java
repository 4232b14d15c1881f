/*
 * Keeps the app's shared settings as mutable statics and offers two checks of device state. Any
 * screen or test that assigns a field changes it for the whole process until it is set back, which
 * is why the tests restore what they change.
 */
package com.bribevia.weatherforecast;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Settings and device checks shared by the splash, the login and the weather screens.
 */
public class CommonUtils
{
    /**
     * Name of the preferences file where LoginActivity stores the login flag.
     */
    public static final String PREFERENCE_NAME = "WeatherForecastPreferences";

    /**
     * The device location sent as lat and lon; DailyWeatherActivity sets them before the pages load.
     */
    public static String UNIV_LAT = "0";
    public static String UNIV_LONG = "0";

    /**
     * Sent as the units parameter; with metric the server answers in degrees Celsius and metres
     * per second.
     */
    public static String UNIT_TYPE = "metric";

    /**
     * Replace with your own key of the weather service.
     */
    public static String APP_ID = "YOUR_API_KEY";

    /**
     * The weather service. The system property weather.base.url, read once, points the app at
     * another server, such as the stand-in of stubs/.
     */
    public static String WEATHER_URL = System.getProperty("weather.base.url", "https://api.openweathermap.org") + "/data/2.5/weather";
    /**
     * The property is read only when CommonUtils is first initialized, so it must be set before
     * then. When it is set, the icon URL uses the same base as the data rather than its own
     * default host.
     */
    public static String UPCOMING_WEATHER_URL = System.getProperty("weather.base.url", "https://api.openweathermap.org") + "/data/2.5/forecast/daily";
    public static String WEATHER_ICON_URL = System.getProperty("weather.base.url", "https://openweathermap.org") + "/img/w/";

    /**
     * Days asked for by the two forecast pages; both skip the first day (today).
     */
    public static String COUNTER = "8";
    /**
     * Sixteen days asked give fifteen rows once today is skipped; COUNTER gives 8 and 7 the same
     * way.
     */
    public static String COUNTER1 = "16";

    public static boolean isInternelAvailable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean locationServicesEnabled(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; only both off gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
