/*
 * Walks the app screen by screen. It sets a GPS fix and the location grant, starts SplashActivity,
 * then keeps building whatever activity the previous one started, with that intent, until one
 * starts nothing. On the login screen it types the given name and password and clicks; on the
 * weather screen it selects each page in turn, waits for its answers and prints it. print walks a
 * view tree depth first and writes one line per visible TextView, so the output follows what a
 * user would read.
 */
package com.bribevia.weatherforecast;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host here, Robolectric, against the weather stand-in of stubs/ (started by
 * StandInListener), as a device and its user would: the device is at -Dlat, -Dlon (London by
 * default) and the user types -Dusername and -Dpassword on the login screen. Prints the visible
 * texts of each screen. Run with: mvn -q test -Dtest=RunApp [-Dusername=.. -Dpassword=..]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
    @Test
    public void run() throws Exception
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(System.getProperty("lat", "51.5074")));
        // A -Dlat or -Dlon that is not a number throws NumberFormatException and ends the run.
        location.setLongitude(Double.parseDouble(System.getProperty("lon", "-0.1278")));
        ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Without this grant, the weather screen would only ask for the permission and load with
        // the default coordinates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity", activity.getWindow().getDecorView());
        // Advances the paused main looper by four seconds, letting delayed work posted by the
        // splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Prints null when no toast was shown.
        System.out.println("| toast: " + ShadowToast.getTextOfLatestToast());

        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
        {
            // Builds the started class with that very intent, so whatever it carries reaches the
            // next screen; setup() runs it through create, start and resume.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (activity instanceof LoginActivity)
            {
                show("LoginActivity", activity.getWindow().getDecorView());
                String userName = System.getProperty("username"), password = System.getProperty("password");
                if (userName == null || password == null)
                {
                    System.out.println("| no -Dusername and -Dpassword given: stopping at the login screen");
                    // Returning here ends the test as passed while it is still on the login
                    // screen.
                    return;
                }
                ((EditText) activity.findViewById(R.id.LoginActivity_UserName_EditTextID)).setText(userName);
                ((EditText) activity.findViewById(R.id.LoginActivity_Password_EditTextID)).setText(password);
                // The click finishes the login screen and starts the weather screen, which the
                // next round of the loop picks up.
                activity.findViewById(R.id.LoginActivity_Login_ButtonID).performClick();
            }
            else if (activity instanceof DailyWeatherActivity)
            {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.DailyWeatherActivity_ViewPagerID);
                for (int page = 0; page < pager.getAdapter().getCount(); page++)
                {
                    pager.setCurrentItem(page);
                    waitForAnswers();
                    // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives
                    // the fragments it adds, so it finds the fragment of this page.
                    show("DailyWeatherActivity: " + pager.getAdapter().getPageTitle(page), ((DailyWeatherActivity) activity)
                            .getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView());
                }
            }
        }
    }

    /** Lets the main thread run until no progress dialog shows, at most ten seconds. */
    private static void waitForAnswers() throws InterruptedException
    {
        // The first idle lets the newly selected page start before the dialogs are polled.
        shadowOf(Looper.getMainLooper()).idle();
        DailyWeatherActivityTest.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static void show(String screen, View view)
    {
        System.out.println("| ===== " + screen + " =====");
        print(view);
    }

    private static void print(View view)
    {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;
            // An empty field shows its hint in brackets, e.g. an empty EditText, which is also a
            // TextView.
            System.out.println("| " + (textView.length() == 0 && textView.getHint() != null ? "[" + textView.getHint() + "]" : textView.getText()));
        }
        else if (view instanceof ListView)
        {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // Every adapter row is built and printed, not only the rows on screen; a list without
            // an adapter prints nothing.
            for (int row = 0; adapter != null && row < adapter.getCount(); row++)
            {
                System.out.println("| -----");
                print(adapter.getView(row, null, (ListView) view));
            }
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
