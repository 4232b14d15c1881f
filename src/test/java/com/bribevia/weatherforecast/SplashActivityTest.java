/*
 * Checks where SplashActivity leads after its delay: to login without a saved login, to the
 * weather screen with one, and nowhere once Back was pressed and the activity destroyed.
 */
package com.bribevia.weatherforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    private String nextScreenAfterSplash()
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the paused main looper clock on by 4000 ms, so delayed posts due by then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutLoginLeadsToLogin()
    {
        assertEquals(LoginActivity.class.getName(), nextScreenAfterSplash());
    }

    @Test
    public void loggedInInAnyLetterCaseLeadsToWeather()
    {
        // Upper-case "YES", unlike the "yes" that LoginActivity writes; commit() saves it before
        // the splash starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(CommonUtils.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().putString("LOGGEDIN", "YES").commit();
        assertEquals(DailyWeatherActivity.class.getName(), nextScreenAfterSplash());
    }

    @Test
    public void backDuringTheSplashOpensNothing()
    {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // Destroying the activity within the delay is part of the case: nothing may start
        // afterwards.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
