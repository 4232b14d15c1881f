/*
 * Shows the current weather for the coordinates held in CommonUtils: once the activity exists, it
 * checks location services and connectivity, then either shows a notice or starts a request. A
 * worker thread runs the REST call and copies the JSON answer into string fields, then signals the
 * handler. On the handler's thread, the handler dismisses the progress dialog and either fills the
 * views from those fields or shows the server message. The fields are the only state the two
 * threads share: they are written before the message is sent and read after it arrives. Views must
 * be bound in onCreateView before a request starts, since the handler writes to them.
 */
package com.bribevia.weatherforecast;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyWeatherFragment extends Fragment
{
    /**
     * Created in onCreate and shown while a request runs. onDestroy sets it to null, so the
     * handler's later null check skips a destroyed dialog.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Each TAG_ field holds a JSON key, and the upper-case field after it holds the value last
     * read for that key. Values stay at their defaults, "" or "0", until an answer supplies the
     * key.
     */
    private String TAG_MESSAGE = "message";
    /**
     * Filled from the answer whatever the response code. showFailureDialog shows it as is, so an
     * answer without this key leaves the earlier text or an empty string.
     */
    private String MESSAGE = "";

    private String TAG_COD = "cod";
    private String COD = "";

    private String TAG_LOCALITY_NAME = "name";
    private String LOCALITY_NAME = "";

    private String TAG_REQUEST_DATE = "dt";
    /**
     * Kept as the raw seconds string and parsed only in populateWeatherData.
     */
    private String REQUEST_DATE = "";

    //START OF weather DESCRIPTION

    private String TAG_JARRAY_weather = "weather";

    private String TAG_weather_main_description = "main";
    private String MAIN_DESC = "";

    private String TAG_weather_sub_description = "description";
    private String SUB_DESC = "";

    private String TAG_weather_icon = "icon";
    /**
     * Holds a full image address built from the icon code, not the bare code.
     */
    private String ICON = "";

    //END OF weather DESCRIPTION

    //START OF main DESCRIPTION

    private String TAG_JOBJECT_MAIN = "main";

    /**
     * Numeric values are kept as text, since getString coerces them. They are later shown without
     * rounding or conversion.
     */
    private String TAG_MAIN_temp = "temp";
    private String TEMPERATURE = "0";

    private String TAG_MAIN_pressure = "pressure";
    private String PRESSURE = "0";

    private String TAG_MAIN_humidity = "humidity";
    private String HUMIDITY = "0";

    //END OF main DESCRIPTION

    //START OF wind DESCRIPTION

    private String TAG_JOBJECT_WIND = "wind";

    private String TAG_WIND_speed = "speed";
    private String WIND_SPEED = "0";

    //END OF wind DESCRIPTION

    //START OF clouds DESCRIPTION

    private String TAG_JOBJECT_CLOUDS = "clouds";

    private String TAG_CLOUDS_all = "all";
    private String CLOUD_ALL = "0";

    //END OF clouds DESCRIPTION

    //START OF rain DESCRIPTION

    private String TAG_JOBJECT_RAIN = "rain";

    /**
     * Rain and snow use the same key inside different objects. An answer without the rain or snow
     * object leaves "0" in place.
     */
    private String TAG_RAIN_3h = "3h";
    private String RAIN_LAST_3H = "0";

    //END OF rain DESCRIPTION

    //START OF snow DESCRIPTION

    private String TAG_JOBJECT_SNOW = "snow";

    private String TAG_SNOW_3h = "3h";
    private String SNOW_LAST_3H = "0";

    //END OF snow DESCRIPTION

    //START OF sys DESCRIPTION

    private String TAG_JOBJECT_SYS = "sys";

    private String TAG_SYS_country = "country";
    private String COUNTRY_NAME = "";

    //END OF sys DESCRIPTION

    private RestFullClient client;

    /**
     * Container for all weather views. Each branch that changes visibility shows either it or the
     * no-data text below and hides the other.
     */
    private LinearLayout DailyWeatherFragmentLinearLayoutID;
    private TextView DailyWeatherFragment_NoData_TextViewID;

    private ImageView DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID;

    private TextView DailyWeatherFragment_WeatherDescription_TextViewID;
    private TextView DailyWeatherFragment_WeatherTemperature_TextViewID;
    private TextView DailyWeatherFragment_WeatherDate_TextViewID;
    private TextView DailyWeatherFragment_WeatherLocation_TextViewID;

    private TextView DailyWeatherFragment_WeatherHumidity_TextViewID;
    private TextView DailyWeatherFragment_WeatherPressure_TextViewID;
    private TextView DailyWeatherFragment_WeatherWind_TextViewID;
    private TextView DailyWeatherFragment_WeatherClouds_TextViewID;
    private TextView DailyWeatherFragment_WeatherRain_TextViewID;
    private TextView DailyWeatherFragment_WeatherSnow_TextViewID;

    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getActivity is available here because onAttach runs before onCreate, so the dialog and
        // image loader exist before any view does.
        initAllViews();
    }

    private void initAllViews()
    {
        progressDialog = new ProgressDialog(getActivity());
        imageLoader =  new ImageLoader(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_daily_weather, container, false);
        DailyWeatherFragmentLinearLayoutID = (LinearLayout) view.findViewById(R.id.DailyWeatherFragmentLinearLayoutID);
        DailyWeatherFragment_NoData_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_NoData_TextViewID);
        DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID = (ImageView) view.findViewById(R.id.DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID);
        DailyWeatherFragment_WeatherDescription_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherDescription_TextViewID);
        DailyWeatherFragment_WeatherTemperature_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherTemperature_TextViewID);
        DailyWeatherFragment_WeatherDate_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherDate_TextViewID);
        DailyWeatherFragment_WeatherLocation_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherLocation_TextViewID);
        DailyWeatherFragment_WeatherHumidity_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherHumidity_TextViewID);
        DailyWeatherFragment_WeatherPressure_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherPressure_TextViewID);
        DailyWeatherFragment_WeatherWind_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherWind_TextViewID);
        DailyWeatherFragment_WeatherClouds_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherClouds_TextViewID);
        DailyWeatherFragment_WeatherRain_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherRain_TextViewID);
        DailyWeatherFragment_WeatherSnow_TextViewID = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherSnow_TextViewID);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Location services are checked before connectivity, so with both off only the location
        // notice is shown.
        if (CommonUtils.locationServicesEnabled(getActivity()))
        {
            if (CommonUtils.isInternelAvailable(getActivity()))
            {
                DailyWeatherFragmentLinearLayoutID.setVisibility(View.VISIBLE);
                DailyWeatherFragment_NoData_TextViewID.setVisibility(View.GONE);
                // Starts a request each time this method runs with both checks passing; the views
                // it fills were bound in onCreateView.
                loadDailyWeatherData();
            }
            else
            {
                DailyWeatherFragmentLinearLayoutID.setVisibility(View.GONE);
                DailyWeatherFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
                DailyWeatherFragment_NoData_TextViewID.setText("");
                DailyWeatherFragment_NoData_TextViewID.setText("\t\t\t\t" + "No internet connection!" + " \n" + "Please check your internet settings.");
            }
        }
        else
        {
            DailyWeatherFragmentLinearLayoutID.setVisibility(View.GONE);
            DailyWeatherFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
            DailyWeatherFragment_NoData_TextViewID.setText("");
            DailyWeatherFragment_NoData_TextViewID.setText("\t\t\t\t'GPS' is OFF!" + " \n" + "Please TURN ON Your Mobile's 'GPS' (Location Settings)");
        }
    }

    //########################### START DAILY WEATHER SECTION ############################

    private void loadDailyWeatherData()
    {
        // Not cancelable, so the user cannot dismiss it. It closes only when the handler runs or
        // the fragment is destroyed.
        progressDialog.setMessage("Requesting... Please wait!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A new client is built per request and kept in a field because the worker thread and the
        // handler both read its jObj and responseCode afterwards.
        client = new RestFullClient(CommonUtils.WEATHER_URL);
        // Coordinates, unit type and key are read from CommonUtils at this moment, so later
        // changes there do not affect this request.
        client.AddParam("lat", CommonUtils.UNIV_LAT);
        System.out.println("lat:" + CommonUtils.UNIV_LAT);

        client.AddParam("lon", CommonUtils.UNIV_LONG);
        System.out.println("lon:" + CommonUtils.UNIV_LONG);

        client.AddParam("units", CommonUtils.UNIT_TYPE);
        System.out.println("units:" + CommonUtils.UNIT_TYPE);

        client.AddParam("appid", CommonUtils.APP_ID);

        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs on the worker thread so the network wait does not block the main
                    // thread; a failure is only printed.
                    client.Execute(0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Parsing and the message run even when Execute threw, so the dialog is still
                // dismissed. Parsing then works on whatever jObj and responseCode the client
                // holds.
                receiveDataForServerResponse(client.jObj);
                // The message carries no data; results reach the handler only through the fields
                // written just above.
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    private void receiveDataForServerResponse(JSONObject jobj)
    {
        try
        {
            // Branches on the client's responseCode, not on any value inside jobj such as cod.
            if (client.responseCode == 200)
            {
                //START RECEIVING ALL THE PARAMETERS FROM JSON

                //********START MESSAGE SECTION**********
                if (jobj.has(TAG_MESSAGE))
                {
                    // Each key is read only when present, so a missing key keeps the value from
                    // the previous answer or the field's default.
                    MESSAGE = jobj.getString(TAG_MESSAGE);
                    System.out.println("MESSAGE: responseCode==200: " + MESSAGE);
                }

                if (jobj.has(TAG_COD))
                {
                    COD = jobj.getString(TAG_COD);
                    System.out.println("COD: responseCode==200: " + COD);
                }

                if (jobj.has(TAG_LOCALITY_NAME))
                {
                    LOCALITY_NAME = jobj.getString(TAG_LOCALITY_NAME);
                    System.out.println("LOCALITY_NAME: " + LOCALITY_NAME);
                }

                if (jobj.has(TAG_REQUEST_DATE))
                {
                    REQUEST_DATE = jobj.getString(TAG_REQUEST_DATE);
                    System.out.println("REQUEST_DATE: " + REQUEST_DATE);
                }
                //********END MESSAGE SECTION**********

                //********START weather DESCRIPTION SECTION**********
                if (jobj.has(TAG_JARRAY_weather))
                {
                    JSONArray weatherArray = jobj.getJSONArray(TAG_JARRAY_weather);
                    System.out.println("weatherArray: " + weatherArray);

                    // Only the first array element is used. An empty array leaves the three
                    // description fields unchanged.
                    if (weatherArray.length() != 0)
                    {
                        // This inner try skips a bad weather entry but still lets the main, wind
                        // and later sections be read. A failure in those later sections ends
                        // parsing at that point through the outer catch.
                        try
                        {
                            JSONObject c = weatherArray.getJSONObject(0);
                            System.out.println("C is : " + c);

                            if (c != null)
                            {
                                if (c.has(TAG_weather_main_description))
                                {
                                    MAIN_DESC = c.getString(TAG_weather_main_description);
                                    System.out.println("MAIN_DESC: " + MAIN_DESC);
                                }

                                if (c.has(TAG_weather_sub_description))
                                {
                                    SUB_DESC = c.getString(TAG_weather_sub_description);
                                    System.out.println("SUB_DESC: " + SUB_DESC);
                                }

                                if (c.has(TAG_weather_icon))
                                {
                                    String icon = c.getString(TAG_weather_icon);
                                    // For example, icon "x1" gives WEATHER_ICON_URL followed by
                                    // "x1.png".
                                    ICON = CommonUtils.WEATHER_ICON_URL  + icon + ".png";
                                    System.out.println("ICON: " + ICON);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                //********END weather DESCRIPTION SECTION**********

                //********START main DESCRIPTION SECTION**********
                if (jobj.has(TAG_JOBJECT_MAIN))
                {
                    // getJSONObject throws if the key maps to a non-object, and the outer catch
                    // then skips every later section.
                    JSONObject obj = jobj.getJSONObject(TAG_JOBJECT_MAIN);

                    if (obj != null)
                    {
                        if (obj.has(TAG_MAIN_temp))
                        {
                            TEMPERATURE = obj.getString(TAG_MAIN_temp);
                            System.out.println("TEMPERATURE: " + TEMPERATURE);
                        }

                        if (obj.has(TAG_MAIN_pressure))
                        {
                            PRESSURE = obj.getString(TAG_MAIN_pressure);
                            System.out.println("PRESSURE: " + PRESSURE);
                        }

                        if (obj.has(TAG_MAIN_humidity))
                        {
                            HUMIDITY = obj.getString(TAG_MAIN_humidity);
                            System.out.println("HUMIDITY: " + HUMIDITY);
                        }
                    }
                }
                //********END main DESCRIPTION SECTION**********

                //********START wind DESCRIPTION SECTION**********
                if (jobj.has(TAG_JOBJECT_WIND))
                {
                    JSONObject obj = jobj.getJSONObject(TAG_JOBJECT_WIND);

                    if (obj != null)
                    {
                        if (obj.has(TAG_WIND_speed))
                        {
                            WIND_SPEED = obj.getString(TAG_WIND_speed);
                            System.out.println("WIND_SPEED: " + WIND_SPEED);
                        }
                    }
                }
                //********END wind DESCRIPTION SECTION**********

                //********START clouds DESCRIPTION SECTION**********
                if (jobj.has(TAG_JOBJECT_CLOUDS))
                {
                    JSONObject obj = jobj.getJSONObject(TAG_JOBJECT_CLOUDS);

                    if (obj != null)
                    {
                        if (obj.has(TAG_CLOUDS_all))
                        {
                            CLOUD_ALL = obj.getString(TAG_CLOUDS_all);
                            System.out.println("CLOUD_ALL: " + CLOUD_ALL);
                        }
                    }
                }
                //********END clouds DESCRIPTION SECTION**********

                //********START rain DESCRIPTION SECTION**********
                if (jobj.has(TAG_JOBJECT_RAIN))
                {
                    JSONObject obj = jobj.getJSONObject(TAG_JOBJECT_RAIN);

                    if (obj != null)
                    {
                        if (obj.has(TAG_RAIN_3h))
                        {
                            RAIN_LAST_3H = obj.getString(TAG_RAIN_3h);
                            System.out.println("RAIN_LAST_3H: " + RAIN_LAST_3H);
                        }
                    }
                }
                //********END rain DESCRIPTION SECTION**********

                //********START snow DESCRIPTION SECTION**********
                if (jobj.has(TAG_JOBJECT_SNOW))
                {
                    JSONObject obj = jobj.getJSONObject(TAG_JOBJECT_SNOW);

                    if (obj != null)
                    {
                        if (obj.has(TAG_SNOW_3h))
                        {
                            SNOW_LAST_3H = obj.getString(TAG_SNOW_3h);
                            System.out.println("SNOW_LAST_3H: " + SNOW_LAST_3H);
                        }
                    }
                }
                //********END snow DESCRIPTION SECTION**********

                //********START sys DESCRIPTION SECTION**********
                if (jobj.has(TAG_JOBJECT_SYS))
                {
                    JSONObject obj = jobj.getJSONObject(TAG_JOBJECT_SYS);

                    if (obj != null)
                    {
                        if (obj.has(TAG_SYS_country))
                        {
                            COUNTRY_NAME = obj.getString(TAG_SYS_country);
                            System.out.println("COUNTRY_NAME: " + COUNTRY_NAME);
                        }
                    }
                }
                //********END sys DESCRIPTION SECTION**********

                //END OF ALL RECEIVING PARAMETERS
            }

            // For any other code only the message is taken, so showFailureDialog has text to show
            // when the answer includes one.
            if (client.responseCode != 200)
            {
                if (jobj.has(TAG_MESSAGE))
                {
                    MESSAGE = jobj.getString(TAG_MESSAGE);
                    System.out.println("MESSAGE: responseCode!=200: " + MESSAGE);
                }
            }
        } catch (Exception e)
        {
            // Exceptions land here, including the one has throws on a null jobj; they are printed
            // and leave all fields as they were.
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that creates the fragment. That is what lets it touch views the worker thread must not
     * touch.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            try
            {
                // The null check covers an answer arriving after onDestroy has set the dialog to
                // null.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            // Exactly one of the two branches runs, since responseCode does not change between the
            // checks.
            if (client.responseCode == 200)
            {
                populateWeatherData();
            }

            if (client.responseCode != 200)
            {
                showFailureDialog();
            }
        }
    };

    private void populateWeatherData()
    {
        // ICON is still "" if no answer has supplied one; ImageLoader handles that value.
        imageLoader.DisplayImage(ICON, DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID);

        DailyWeatherFragment_WeatherDescription_TextViewID.setText("");
        // Example: "Rain" and "light rain" give "Rain ( light rain ) ".
        DailyWeatherFragment_WeatherDescription_TextViewID.setText(MAIN_DESC + " ( " + SUB_DESC + " ) ");

        DailyWeatherFragment_WeatherTemperature_TextViewID.setText("");
        // Html.fromHtml decodes the entity &#8451; into the degree Celsius sign.
        DailyWeatherFragment_WeatherTemperature_TextViewID.setText(Html.fromHtml(TEMPERATURE + " &#8451;"));

        DailyWeatherFragment_WeatherDate_TextViewID.setText("");
        // REQUEST_DATE is epoch seconds, so "1000" becomes 1000000 ms; it stays "" when the answer
        // had no "dt", and the date is then left blank. Long.parseLong yields a long, so the
        // multiply cannot overflow int. Formatting uses the device default time zone and locale.
        if (!REQUEST_DATE.isEmpty())
        {
            Date time = new Date(Long.parseLong(REQUEST_DATE) *1000);
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
            String newtime = sdf.format(time);
            DailyWeatherFragment_WeatherDate_TextViewID.setText(newtime);
        }

        DailyWeatherFragment_WeatherLocation_TextViewID.setText("");
        // Either part can be empty; a missing country gives "Town, ".
        DailyWeatherFragment_WeatherLocation_TextViewID.setText(LOCALITY_NAME + ", " + COUNTRY_NAME);

        DailyWeatherFragment_WeatherHumidity_TextViewID.setText("");
        // Values are shown as received, followed by fixed unit labels that do not depend on the
        // units parameter sent with the request.
        DailyWeatherFragment_WeatherHumidity_TextViewID.setText("Humidity: " + HUMIDITY + " %");

        DailyWeatherFragment_WeatherPressure_TextViewID.setText("");
        DailyWeatherFragment_WeatherPressure_TextViewID.setText("Pressure: " + PRESSURE + " hPa");

        DailyWeatherFragment_WeatherWind_TextViewID.setText("");
        DailyWeatherFragment_WeatherWind_TextViewID.setText("Wind: " + WIND_SPEED + " mtr/sec");

        DailyWeatherFragment_WeatherClouds_TextViewID.setText("");
        DailyWeatherFragment_WeatherClouds_TextViewID.setText("Clouds: " + CLOUD_ALL + " %");

        DailyWeatherFragment_WeatherRain_TextViewID.setText("");
        // Rain and snow still show "0 mm" when the answer had no such object.
        DailyWeatherFragment_WeatherRain_TextViewID.setText("Rain: " + RAIN_LAST_3H + " mm");

        DailyWeatherFragment_WeatherSnow_TextViewID.setText("");
        DailyWeatherFragment_WeatherSnow_TextViewID.setText("Snow: " + SNOW_LAST_3H + " mm");
    }


    //########################### END DAILY WEATHER SECTION ##############################

    /**
     * WHEN SERVER RESPONDING FAILURE CONDITION!
     */
    private void showFailureDialog()
    {
        // Hides the weather views and shows MESSAGE, which stays empty when no answer has held a
        // message key.
        DailyWeatherFragmentLinearLayoutID.setVisibility(View.GONE);
        DailyWeatherFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
        DailyWeatherFragment_NoData_TextViewID.setText("");
        DailyWeatherFragment_NoData_TextViewID.setText(MESSAGE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        System.out.println("onPause() is called in " + getClass());
        super.onPause();
    }

    @Override
    public void onResume()
    {

        System.out.println("onResume() is called in " + getClass());
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Dismissing here keeps the dialog from outliving the fragment. Setting it to null in
            // finally makes a late handler call skip it even if dismiss threw.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            progressDialog = null;
        }
        super.onDestroy();
    }
}
