package com.bribevia.weatherforecast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

//######---(START) SPLASH CLASS (START)---#######

public class SplashActivity extends AppCompatActivity
{
    /**
     * Splash delay in milliseconds: 4000 ms is 4 seconds.
     */
    private static int SPLASH_TIME_OUT = 4000; // Time to display the splash screen in ms

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private String strLOGGEDIN = "";

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initAllViews();


        // Only "yes", in any letter case, counts as logged in. A missing key gives "" and routes
        // to LoginActivity.
        strLOGGEDIN = prefs.getString("LOGGEDIN", "");
        System.out.println("LOGGEDIN in Splash: " + strLOGGEDIN);

        //PROCEED AFTER THE DELAY WHETHER OR NOT INTERNET IS AVAILABLE
        if (CommonUtils.isInternelAvailable(getApplicationContext())
                || !CommonUtils.isInternelAvailable(getApplicationContext()))
        {
            // Created on the main thread, so the runnable runs there after SPLASH_TIME_OUT, unless
            // the splash is destroyed first (see onDestroy).
            handler.postDelayed(new Runnable()
            {

            @Override
            public void run()
                {
                    // This method will be executed once the timer is over

                    if (strLOGGEDIN.equalsIgnoreCase("yes"))
                    {
                        Toast.makeText(getApplicationContext(), "Already Loggedin", Toast.LENGTH_SHORT).show();
                        System.out.println("Already Loggedin");

                        Intent intent = new Intent(SplashActivity.this, DailyWeatherActivity.class);
                        // finish() removes the splash from the back stack, so Back on the next
                        // screen does not return here. startActivity still works after it.
                        finish();

                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Login Required", Toast.LENGTH_SHORT).show();
                        System.out.println("Loging Required");

                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        finish();

                        startActivity(i);
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    }
                }
            }, SPLASH_TIME_OUT);
        }

    }

    private void initAllViews()
    {
        // MODE_PRIVATE limits the preference file to this app.
        prefs = getSharedPreferences(CommonUtils.PREFERENCE_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onDestroy()
    {
        // A splash left during the delay opens no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
//######---(END) SPLASH CLASS (END)---#######
