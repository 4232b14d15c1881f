/*
 * Reads the device location into CommonUtils, then sets a ViewPager adapter with one fragment per
 * entry of PAGE_TITLES. When the permission is missing, it asks for it and still builds the pages
 * with whatever coordinates CommonUtils already holds ("0", "0" on a first start). A grant then
 * recreates the activity, so onCreate runs again with the real location.
 */
package com.bribevia.weatherforecast;

import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The weather screen: today's weather and the upcoming days' lists as three pages, for the device
 * location read before the pages load.
 */
public class DailyWeatherActivity extends AppCompatActivity
{
    // android.Manifest is written out: this package has a Manifest class of its own.
    private static final String LOCATION_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Its length is the page count, and each index is the position that getItem and getPageTitle
     * receive.
     */
    private String[] PAGE_TITLES = {"Today", "Next 7 Days", "Next 15 Days"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_weather);
        readDeviceLocation();

        ViewPager DailyWeatherActivity_ViewPagerID = (ViewPager) findViewById(R.id.DailyWeatherActivity_ViewPagerID);
        DailyWeatherActivity_ViewPagerID.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                if (position == 0)
                {
                    return new DailyWeatherFragment();
                }
                // Position 1 gives the week list, and any other position, in practice 2, gives the
                // fortnight list. FragmentPagerAdapter calls getItem only when it holds no
                // fragment for that position yet.
                return position == 1 ? new UpcomingForecastFragment() : new UpcomingForecastFragment1();
            }

            @Override
            public int getCount()
            {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                return PAGE_TITLES[position];
            }
        });
    }

    /**
     * Stores the last known location, from GPS or else the network, in CommonUtils.UNIV_LAT and
     * UNIV_LONG. Without the permission it asks for it instead.
     */
    private void readDeviceLocation()
    {
        if (ActivityCompat.checkSelfPermission(this, LOCATION_PERMISSION) != PackageManager.PERMISSION_GRANTED)
        {
            // Request code 0 is not checked on the way back; onRequestPermissionsResult treats any
            // grant alike.
            ActivityCompat.requestPermissions(this, new String[]{LOCATION_PERMISSION}, 0);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
        {
            // GPS is tried first; the network fix is used only when GPS has none.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // With no fix from either provider, the coordinates keep their previous values.
        if (location != null)
        {
            CommonUtils.UNIV_LAT = String.valueOf(location.getLatitude());
            CommonUtils.UNIV_LONG = String.valueOf(location.getLongitude());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // A cancelled request arrives with empty result arrays, hence the length check below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: start again so the pages load with the location.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            recreate();
        }
    }
}
