/*
 * Port 0 lets the system pick a free port, and the returned base URL with that port becomes
 * weather.base.url for the whole run.
 */
package com.bribevia.weatherforecast;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import weather.WeatherServer;

/**
 * Starts the weather stand-in of stubs/ on loopback once for the whole run, before any test loads
 * CommonUtils, and points CommonUtils at it.
 */
public class StandInListener extends RunListener
{
    @Override
    public void testRunStarted(Description description) throws Exception
    {
        System.setProperty("weather.base.url", WeatherServer.start(0));
    }
}
