/*
 * Drives LoginActivity under Robolectric through its button and checks the toast, the saved
 * preference and the next started activity. logIn types both fields and clicks, and the click runs
 * login() at once, so each test asserts straight after it.
 */
package com.bribevia.weatherforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    /**
     * The same preferences file LoginActivity writes; anEmptyFieldIsRefused needs it to start
     * without a LOGGEDIN key.
     */
    private SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(CommonUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);

    private LoginActivity logIn(String userName, String password)
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.LoginActivity_UserName_EditTextID)).setText(userName);
        ((EditText) login.findViewById(R.id.LoginActivity_Password_EditTextID)).setText(password);
        login.findViewById(R.id.LoginActivity_Login_ButtonID).performClick();
        return login;
    }

    @Test
    public void anEmptyFieldIsRefused()
    {
        LoginActivity login = logIn("ann", "");
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(prefs.contains("LOGGEDIN"));
    }

    @Test
    public void aFilledFormSavesTheLoginAndOpensTheWeather()
    {
        LoginActivity login = logIn("ann", "secret");
        // apply() updates the in-memory preferences at once, so the value can be read with no
        // wait.
        assertEquals("yes", prefs.getString("LOGGEDIN", ""));
        // getNextStartedActivity gives the intent that login() started, and its component names
        // the weather screen.
        assertEquals(DailyWeatherActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
