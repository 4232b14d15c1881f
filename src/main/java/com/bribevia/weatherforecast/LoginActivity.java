/*
 * Checks that both fields are filled, records the login as a "LOGGEDIN" = "yes" preference and
 * swaps itself for the weather screen. What is typed is never stored or compared with anything, so
 * any non-empty pair logs in.
 */
package com.bribevia.weatherforecast;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

//######---(START) LOGIN CLASS (START)---#######

/**
 * No sign-in server exists in this code: the login is kept on the device, in the
 * CommonUtils.PREFERENCE_NAME preferences, as a plain stand-in for one.
 */
public class LoginActivity extends AppCompatActivity
{
    private EditText LoginActivity_UserName_EditTextID;
    private EditText LoginActivity_Password_EditTextID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        LoginActivity_UserName_EditTextID = (EditText) findViewById(R.id.LoginActivity_UserName_EditTextID);
        LoginActivity_Password_EditTextID = (EditText) findViewById(R.id.LoginActivity_Password_EditTextID);

        findViewById(R.id.LoginActivity_Login_ButtonID).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                login();
            }
        });
    }

    private void login()
    {
        // TextUtils.isEmpty tests only for null or zero length, so a name or password made of
        // spaces passes.
        if (TextUtils.isEmpty(LoginActivity_UserName_EditTextID.getText())
                || TextUtils.isEmpty(LoginActivity_Password_EditTextID.getText()))
        {
            Toast.makeText(getApplicationContext(), "Please enter user name and password", Toast.LENGTH_SHORT).show();
            // When a field is empty, nothing is saved and the screen stays open.
            return;
        }

        // The key and value SplashActivity reads.
        getSharedPreferences(CommonUtils.PREFERENCE_NAME, MODE_PRIVATE).edit().putString("LOGGEDIN", "yes").apply();

        Intent intent = new Intent(LoginActivity.this, DailyWeatherActivity.class);
        // Finishing first takes the login screen off the back stack, so Back from the weather
        // screen does not return here; startActivity still works on a finishing activity.
        finish();

        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
//######---(END) LOGIN CLASS (END)---#######
