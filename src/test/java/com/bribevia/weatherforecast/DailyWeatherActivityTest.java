/*
 * Runs DailyWeatherActivity under Robolectric with a device set up in Tokyo, switches the
 * ViewPager to a page and checks the texts its fragments show from the answers of the local
 * WeatherServer. showWeatherScreen waits for the pages' dialogs to close, and page finds a
 * fragment by class among those the support FragmentManager holds. Several tests change static
 * CommonUtils fields or the provider and network states to drive the screen into its failure
 * texts. They put the fields back in finally because those fields outlive the test.
 */
package com.bribevia.weatherforecast;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The weather screen and its three pages, served by the stand-in of stubs/ (see StandInListener).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyWeatherActivityTest
{
    private Application application = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadow of the system LocationManager; what it is given here is what
     * getLastKnownLocation and CommonUtils.locationServicesEnabled see.
     */
    private ShadowLocationManager locationManager = shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE));

    /** The device is in Tokyo, with GPS on and the location permission granted. */
    @Before
    public void setUpDevice()
    {
        // Without the grant, readDeviceLocation would ask for the permission instead of reading
        // the location.
        shadowOf(application).grantPermissions(ACCESS_FINE_LOCATION);
        Location tokyo = new Location(LocationManager.GPS_PROVIDER);
        tokyo.setLatitude(35.68);
        tokyo.setLongitude(139.76);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // 35.68, 139.76 lies closest to the server's Tokyo entry at 35.69, 139.69, which is why
        // the pages expect "Tokyo, JP".
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, tokyo);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        // At most 200 rounds of 50 ms, about ten seconds. On timeout it returns quietly, and the
        // caller's asserts fail instead.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            // Runs what other threads posted to the main looper in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the screen on the given page and waits until its requests are answered. */
    private static DailyWeatherActivity showWeatherScreen(int page) throws InterruptedException
    {
        // setup() takes the activity through create, start and resume, so onCreate has set the
        // pager adapter.
        DailyWeatherActivity activity = Robolectric.buildActivity(DailyWeatherActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.DailyWeatherActivity_ViewPagerID)).setCurrentItem(page);
        // Lets the pager create and start the fragments of the newly selected page before the
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        // This is also true at once when no dialog was ever shown.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return activity;
    }

    private static View page(DailyWeatherActivity activity, Class<? extends Fragment> fragmentClass)
    {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
        {
            if (fragmentClass.isInstance(fragment))
            {
                return fragment.getView();
            }
        }
        // Fails the test when no fragment of that class has been created.
        throw new AssertionError(fragmentClass.getSimpleName() + " is not shown");
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void todayPageShowsTheWeatherAtTheDeviceLocation() throws InterruptedException
    {
        View today = page(showWeatherScreen(0), DailyWeatherFragment.class);
        ImageView icon = (ImageView) today.findViewById(R.id.DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID);
        // The icon is set later than the texts, so it gets its own wait.
        waitUntil(() -> icon.getDrawable() != null);

        assertEquals("Tokyo, JP", text(today, R.id.DailyWeatherFragment_WeatherLocation_TextViewID));
        assertTrue(text(today, R.id.DailyWeatherFragment_WeatherDescription_TextViewID).matches("\\w+ \\( [a-z ]+ \\) "));
        // The server rounds to two decimals, e.g. "21.37 ℃"; the optional minus covers a cold
        // answer.
        assertTrue(text(today, R.id.DailyWeatherFragment_WeatherTemperature_TextViewID).matches("-?\\d+\\.\\d+ \u2103"));
        // Today's date in the default time zone and locale, in the same format the forecast rows
        // are checked with.
        assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy").format(new Date()), text(today, R.id.DailyWeatherFragment_WeatherDate_TextViewID));
        assertTrue(text(today, R.id.DailyWeatherFragment_WeatherHumidity_TextViewID).matches("Humidity: \\d+ %"));
        assertTrue(text(today, R.id.DailyWeatherFragment_WeatherPressure_TextViewID).matches("Pressure: \\d+ hPa"));
        assertTrue(text(today, R.id.DailyWeatherFragment_WeatherWind_TextViewID).matches("Wind: \\d+\\.\\d+ mtr/sec"));
        assertTrue(text(today, R.id.DailyWeatherFragment_WeatherClouds_TextViewID).matches("Clouds: \\d+ %"));
        assertTrue(text(today, R.id.DailyWeatherFragment_WeatherRain_TextViewID).matches("Rain: [\\d.]+ mm"));
        assertTrue(text(today, R.id.DailyWeatherFragment_WeatherSnow_TextViewID).matches("Snow: [\\d.]+ mm"));
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void forecastPagesListTheUpcomingDaysWithoutToday() throws InterruptedException
    {
        // Page 2 is selected, and the ViewPager also keeps its neighbour page 1 alive, so both
        // lists can be found.
        DailyWeatherActivity activity = showWeatherScreen(2);
        ListView week = (ListView) page(activity, UpcomingForecastFragment.class).findViewById(R.id.UpcomingForecastFragmentListViewID);
        ListView fortnight = (ListView) page(activity, UpcomingForecastFragment1.class).findViewById(R.id.UpcomingForecastFragmentListViewID);

        // Rows per list are COUNTER and COUNTER1 less one.
        assertEquals(7, week.getAdapter().getCount());
        assertEquals(15, fortnight.getAdapter().getCount());
        View tomorrow = week.getAdapter().getView(0, null, week);
        assertEquals("Tokyo, JP", text(tomorrow, R.id.DailyWeatherFragment_WeatherLocation_TextViewID1));
        // the stand-in dates each day at noon UTC; the first row is the day after today
        long tomorrowNoon = (System.currentTimeMillis() / 86400000 + 1) * 86400000 + 43200000;
        // Worked example: at 15:00 UTC on epoch day 20000, the division gives 20000, so
        // tomorrowNoon is 20001 days plus 12 hours. That is the next UTC noon, which the server
        // sends as the row's dt.
        assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy").format(new Date(tomorrowNoon)),
                text(tomorrow, R.id.DailyWeatherFragment_WeatherDate_TextViewID1));
        assertTrue(text(tomorrow, R.id.DailyWeatherFragment_WeatherTemperature_TextViewID1).matches("-?\\d+\\.\\d+ \u2103"));

        // the stand-in rains on about one day in three, and a dry day sends no rain key
        for (ListView list : new ListView[]{week, fortnight})
        {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
            {
                View row = list.getAdapter().getView(i, null, list);
                // A row that does not say Rain must show zero rain, so no list shows a rain amount
                // without the word.
                assertTrue(text(row, R.id.DailyWeatherFragment_WeatherDescription_TextViewID1).startsWith("Rain")
                        || text(row, R.id.DailyWeatherFragment_WeatherRain_TextViewID1).equals("Rain: 0 mm"));
            }
        }
    }

    @Test
    public void anAnswerWithoutADateLeavesTheDateBlank() throws InterruptedException
    {
        // Saved so that finally can put the path back, since the field is static and later tests
        // read it.
        String url = CommonUtils.WEATHER_URL;
        // the forecast also answers 200, but has no "dt" of its own
        CommonUtils.WEATHER_URL = CommonUtils.UPCOMING_WEATHER_URL;
        try
        {
            View today = page(showWeatherScreen(0), DailyWeatherFragment.class);
            assertEquals("", text(today, R.id.DailyWeatherFragment_WeatherDate_TextViewID));
        }
        finally
        {
            CommonUtils.WEATHER_URL = url;
        }
    }

    @Test
    public void todayPageSaysWhenGpsOrNetworkIsOff() throws InterruptedException
    {
        // With both providers off, CommonUtils.locationServicesEnabled is false, so the page hides
        // its data layout and shows the message instead.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        View today = page(showWeatherScreen(0), DailyWeatherFragment.class);
        assertTrue(text(today, R.id.DailyWeatherFragment_NoData_TextViewID).contains("'GPS' is OFF!"));
        assertEquals(View.GONE, today.findViewById(R.id.DailyWeatherFragmentLinearLayoutID).getVisibility());

        // Turning one provider back on passes the location check, so the next screen fails on the
        // network check: a null active network makes isInternelAvailable false.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        today = page(showWeatherScreen(0), DailyWeatherFragment.class);
        assertTrue(text(today, R.id.DailyWeatherFragment_NoData_TextViewID).contains("No internet connection!"));
    }

    @Test
    public void aFailedAnswerShowsTheServerMessage() throws InterruptedException
    {
        String key = CommonUtils.APP_ID;
        // An empty key makes the server answer 401 with a JSON message, which RestFullClient reads
        // from the error stream.
        CommonUtils.APP_ID = "";
        try
        {
            DailyWeatherActivity activity = showWeatherScreen(0);
            assertEquals("Invalid API key.", text(page(activity, DailyWeatherFragment.class), R.id.DailyWeatherFragment_NoData_TextViewID));
            // The week page exists too, because the pager keeps the neighbour of page 0, and it
            // shows the same message.
            assertEquals("Invalid API key.", text(page(activity, UpcomingForecastFragment.class), R.id.UpcomingForecastFragment_NoData_TextViewID));
        }
        finally
        {
            CommonUtils.APP_ID = key;
        }
    }

    @Test
    public void asksForTheLocationPermissionWhenMissing() throws InterruptedException
    {
        // Denied at start, so readDeviceLocation requests the permission, and the shadow records
        // the last request.
        shadowOf(application).denyPermissions(ACCESS_FINE_LOCATION);
        DailyWeatherActivity activity = showWeatherScreen(0);
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
