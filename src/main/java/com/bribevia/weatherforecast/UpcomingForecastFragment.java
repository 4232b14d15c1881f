/*
 * Fetches an upcoming-days weather forecast for the coordinates held in CommonUtils and shows it
 * as a list, one row per day. Startup runs onCreate (progress dialog and image loader),
 * onCreateView (finds the list and the no-data text view), then onActivityCreated, which starts a
 * load only when location services and a network are available. The load builds a RestFullClient
 * request, executes it on a worker thread, parses the JSON into weatherList, then posts to
 * handler, which runs on the looper's thread, dismisses the dialog and either binds
 * CustomAdapterForWeather or shows the server message. The worker and the handler share client,
 * weatherList and the parsed string fields.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each load fills weatherList and the parse fields on a worker thread; the handler and the adapter
 * read them after the worker's message arrives.
 */
public class UpcomingForecastFragment extends Fragment {

    /**
     * Replaced on each load. The worker calls Execute and reads jObj from it; the handler reads
     * responseCode from the same instance.
     */
    private RestFullClient client;
    /**
     * Shown when a load starts and dismissed by the handler or by onDestroy; onDestroy also sets
     * it to null, so the handler's null check then skips it.
     */
    private ProgressDialog progressDialog;
    private ImageLoader imageLoader;

    /**
     * TAG_ fields are JSON keys; each upper-case partner holds the last value read for that key,
     * kept as the string from getString, and is copied into every model built afterwards.
     */
    private String TAG_MESSAGE = "message";
    private String MESSAGE = "";
    private String TAG_COD = "cod";
    private String COD = "";
    private String TAG_JOBJECT_CITY = "city";
    private String TAG_CITY_name = "name";
    private String CITY_NAME = "";
    private String TAG_CITY_country = "country";
    private String COUNTRY_NAME = "";

    private String TAG_JARRAY_list = "list";
    private String TAG_REQUEST_DATE = "dt";
    private String REQUEST_DATE = "";

    private String TAG_pressure = "pressure";
    /**
     * The "0" defaults are what a row shows until some entry supplies the key; the trailing
     * comments give the unit of each value.
     */
    private String PRESSURE = "0";//hPa
    private String TAG_humidity = "humidity";
    private String HUMIDITY = "0";//%
    private String TAG_WIND_speed = "speed";
    private String WIND_SPEED = "0";//mtr/sec
    private String TAG_CLOUDS = "clouds";
    private String CLOUDS = "0";//%
    private String TAG_RAIN = "rain";
    private String RAIN = "0";//mm
    private String TAG_SNOW = "snow";
    private String SNOW = "0";//mm

    private String TAG_JOBJECT_TEMPERATURE = "temp";
    private String TAG_TEMPERATURE_day = "day";
    private String DAY_TEMPERATURE = "0";

    private String TAG_JARRAY_weather = "weather";
    private String TAG_weather_main_description = "main";
    private String MAIN_DESC = "";
    private String TAG_weather_sub_description = "description";
    private String SUB_DESC = "";
    private String TAG_weather_icon = "icon";
    private String ICON = "";

    private ListView UpcomingForecastFragmentListViewID;
    private TextView UpcomingForecastFragment_NoData_TextViewID;

    /**
     * Cleared at the start of each load, appended to by the worker, and read directly, not copied,
     * by the adapter.
     */
    private List<WeatherForecastModel> weatherList = new ArrayList<WeatherForecastModel>(0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views do not exist yet at this point; the dialog and the image loader need only the
        // activity as context.
        initAllViews();
    }

    private void initAllViews() {
        progressDialog = new ProgressDialog(getActivity());
        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container by the
        // framework, not by this call.
        View view = inflater.inflate(R.layout.fragment_upcoming_forecast, container, false);
        UpcomingForecastFragmentListViewID = (ListView) view.findViewById(R.id.UpcomingForecastFragmentListViewID);
        UpcomingForecastFragment_NoData_TextViewID = (TextView) view
                .findViewById(R.id.UpcomingForecastFragment_NoData_TextViewID);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Location services are checked before the network; if either check fails, no request is
        // made and the no-data text view shows the reason instead.
        if (CommonUtils.locationServicesEnabled(getActivity())) {
            if (CommonUtils.isInternelAvailable(getActivity())) {
                UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.GONE);
                loadUpcomingForecastWeatherData();
            } else {
                UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
                UpcomingForecastFragment_NoData_TextViewID.setText("");
                UpcomingForecastFragment_NoData_TextViewID.setText("\t\t\t\tNo internet connection! \n"
                        + "Please check your internet settings.");
            }
        } else {
            UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
            UpcomingForecastFragment_NoData_TextViewID.setText("");
            UpcomingForecastFragment_NoData_TextViewID.setText("\t\t\t\t'GPS' is OFF! \n"
                    + "Please TURN ON Your Mobile's 'GPS' (Location Settings)");
        }
    }

    private void loadUpcomingForecastWeatherData() {
        // Not cancelable, so the dialog stays up until the handler receives the worker's message
        // and dismisses it.
        progressDialog.setMessage("Requesting... Please wait!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Cleared so that a second load does not append its rows after those of the first.
        weatherList.clear();
        // The query holds latitude, longitude, unit type, app id and the number of days (cnt), all
        // read from CommonUtils.
        client = new RestFullClient(CommonUtils.UPCOMING_WEATHER_URL);
        client.AddParam("lat", CommonUtils.UNIV_LAT);
        System.out.println("lat:" + CommonUtils.UNIV_LAT);
        client.AddParam("lon", CommonUtils.UNIV_LONG);
        System.out.println("lon:" + CommonUtils.UNIV_LONG);
        client.AddParam("units", CommonUtils.UNIT_TYPE);
        System.out.println("units:" + CommonUtils.UNIT_TYPE);
        client.AddParam("appid", CommonUtils.APP_ID);
        client.AddParam("cnt", CommonUtils.COUNTER);
        System.out.println("cnt:" + CommonUtils.COUNTER);

        // The request runs off the UI thread. An exception from Execute is only printed, parsing
        // still runs on whatever client.jObj holds, and the empty message is sent in every case,
        // so the dialog is always dismissed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.Execute(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                receiveDataForServerResponse(client.jObj);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Parses the forecast only when responseCode is 200; any other code only reads the error
     * message that showFailureDialog later shows. An exception in the outer try ends parsing, and
     * the rows added before it stay in weatherList.
     */
    private void receiveDataForServerResponse(JSONObject jobj) {
        try {
            if (client.responseCode == 200) {
                if (jobj.has(TAG_MESSAGE)) {
                    MESSAGE = jobj.getString(TAG_MESSAGE);
                    System.out.println("MESSAGE: responseCode==200: " + MESSAGE);
                }
                if (jobj.has(TAG_COD)) {
                    COD = jobj.getString(TAG_COD);
                    System.out.println("COD: responseCode==200: " + COD);
                }
                // City and country are read once per response and appear in every row's location,
                // for example "London, GB".
                if (jobj.has(TAG_JOBJECT_CITY)) {
                    JSONObject c = jobj.getJSONObject(TAG_JOBJECT_CITY);
                    System.out.println("CITY_jobj - C is : " + c);
                    if (c.has(TAG_CITY_name)) {
                        CITY_NAME = c.getString(TAG_CITY_name);
                        System.out.println("CITY_NAME: " + CITY_NAME);
                    }
                    if (c.has(TAG_CITY_country)) {
                        COUNTRY_NAME = c.getString(TAG_CITY_country);
                        System.out.println("COUNTRY_NAME: " + COUNTRY_NAME);
                    }
                }
                // Entries come from the list array; the city object above is separate from them.
                if (jobj.has(TAG_JARRAY_list)) {
                    JSONArray forecastArray = jobj.getJSONArray(TAG_JARRAY_list);
                    System.out.println("forecastArray: " + forecastArray);
                    if (forecastArray.length() != 0) {
                        // Entries with no readable key keep the value left by the previous entry,
                        // or by an earlier load, since these fields are never reset, except rain
                        // and snow: a dry day sends neither key, so both start at 0 for each
                        // entry. A list of one entry yields no rows, and a count of N yields at
                        // most N-1.
                        for (int i = 1; i < forecastArray.length(); i++) {// skip the first entry of the list
                            // The model is built after this try, so an entry that throws partway
                            // is still added, carrying the fields it set before the failure and
                            // older values for the rest.
                            try {
                                JSONObject c = forecastArray.getJSONObject(i);
                                System.out.println("C is : " + c);
                                if (c != null) {
                                    if (c.has(TAG_REQUEST_DATE)) {
                                        REQUEST_DATE = c.getString(TAG_REQUEST_DATE);
                                        System.out.println("REQUEST_DATE: " + REQUEST_DATE);
                                    }
                                    if (c.has(TAG_pressure)) {
                                        PRESSURE = c.getString(TAG_pressure);
                                        System.out.println("PRESSURE: " + PRESSURE);
                                    }
                                    if (c.has(TAG_humidity)) {
                                        HUMIDITY = c.getString(TAG_humidity);
                                        System.out.println("HUMIDITY: " + HUMIDITY);
                                    }
                                    if (c.has(TAG_WIND_speed)) {
                                        WIND_SPEED = c.getString(TAG_WIND_speed);
                                        System.out.println("WIND_SPEED: " + WIND_SPEED);
                                    }
                                    if (c.has(TAG_CLOUDS)) {
                                        CLOUDS = c.getString(TAG_CLOUDS);
                                        System.out.println("CLOUDS: " + CLOUDS);
                                    }
                                    RAIN = "0";
                                    SNOW = "0";
                                    if (c.has(TAG_RAIN)) {
                                        RAIN = c.getString(TAG_RAIN);
                                        System.out.println("RAIN: " + RAIN);
                                    }
                                    if (c.has(TAG_SNOW)) {
                                        SNOW = c.getString(TAG_SNOW);
                                        System.out.println("SNOW: " + SNOW);
                                    }

                                    // Only the day value of the temp object is used.
                                    if (c.has(TAG_JOBJECT_TEMPERATURE)) {
                                        JSONObject c1 = c.getJSONObject(TAG_JOBJECT_TEMPERATURE);
                                        System.out.println("TEMPERATURE_jobj - C1 is : " + c1);
                                        if (c1.has(TAG_TEMPERATURE_day)) {
                                            DAY_TEMPERATURE = c1.getString(TAG_TEMPERATURE_day);
                                            System.out.println("DAY_TEMPERATURE: " + DAY_TEMPERATURE);
                                        }
                                    }

                                    if (c.has(TAG_JARRAY_weather)) {
                                        JSONArray weatherArray = c.getJSONArray(TAG_JARRAY_weather);
                                        System.out.println("weatherArray: " + weatherArray);
                                        // Only the first object of the weather array is read, even
                                        // when the server sends several conditions for one day.
                                        if (weatherArray.length() != 0) {
                                            try {
                                                JSONObject c2 = weatherArray.getJSONObject(0);
                                                System.out.println("C2 is : " + c2);
                                                if (c2 != null) {

                                                    if (c2.has(TAG_weather_main_description)) {
                                                        MAIN_DESC = c2.getString(TAG_weather_main_description);
                                                        System.out.println("MAIN_DESC: " + MAIN_DESC);
                                                    }
                                                    if (c2.has(TAG_weather_sub_description)) {
                                                        SUB_DESC = c2.getString(TAG_weather_sub_description);
                                                        System.out.println("SUB_DESC: " + SUB_DESC);
                                                    }
                                                    if (c2.has(TAG_weather_icon)) {
                                                        String icon = c2.getString(TAG_weather_icon);
                                                        // The icon code becomes a full image URL, for
                                                        // example a code of 10d gives WEATHER_ICON_URL +
                                                        // "10d.png".
                                                        ICON = CommonUtils.WEATHER_ICON_URL + icon + ".png";
                                                        System.out.println("ICON: " + ICON);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The description joins the main and detailed texts, for example
                            // "Rain" and "light rain" give "Rain ( light rain ) ".
                            WeatherForecastModel model = new WeatherForecastModel(
                                    ICON,
                                    MAIN_DESC + " ( " + SUB_DESC + " ) ",
                                    DAY_TEMPERATURE,
                                    REQUEST_DATE,
                                    CITY_NAME + ", " + COUNTRY_NAME,
                                    HUMIDITY,
                                    PRESSURE,
                                    WIND_SPEED,
                                    CLOUDS,
                                    RAIN,
                                    SNOW);
                            weatherList.add(model);
                        }
                    }
                }
            }
            // MESSAGE is set here only when the error body has a message key; otherwise it keeps
            // its last value, and it starts as the empty string.
            if (client.responseCode != 200) {
                if (jobj.has(TAG_MESSAGE)) {
                    MESSAGE = jobj.getString(TAG_MESSAGE);
                    System.out.println("MESSAGE: responseCode!=200: " + MESSAGE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Handler made with no Looper binds to the looper of the thread that creates the fragment,
     * so handleMessage runs there. It ignores the message contents and decides only from
     * client.responseCode and weatherList.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With a 200 response and no rows, neither view is changed, so the no-data text stays
            // hidden as onActivityCreated left it.
            if (client.responseCode == 200) {
                if (weatherList != null && weatherList.size() != 0) {
                    populateUpcomingWeatherData();
                }
            }
            // Any status other than 200 shows MESSAGE, which is empty if no error response has yet
            // carried a message key.
            if (client.responseCode != 200) {
                showFailureDialog();
            }
        }
    };

    private void populateUpcomingWeatherData() {
        UpcomingForecastFragmentListViewID.setVisibility(View.VISIBLE);
        UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.GONE);
        // A new adapter is set on every successful load; it reads weatherList directly through the
        // enclosing fragment.
        UpcomingForecastFragmentListViewID.setAdapter(new CustomAdapterForWeather(getActivity()));
    }

    /**
     * An inner class, so it uses the fragment's weatherList and imageLoader instead of holding its
     * own data.
     */
    public class CustomAdapterForWeather extends BaseAdapter {

        public Context cntx;

        public CustomAdapterForWeather(Context context) {
            this.cntx = context;
        }

        @Override
        public int getCount() {
            return weatherList != null ? weatherList.size() : 0;
        }

        /**
         * Returns the position, boxed, not the model; row data comes from
         * weatherList.get(position) in getView.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * With five rows this returns 5 and with none it returns 2. Together with getItemViewType
         * returning the position, each row has its own view type, so a convertView passed in was
         * built for that same position.
         */
        @Override
        public int getViewTypeCount() {
            return getCount() != 0 ? getCount() : 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A layout is inflated only when the list passes no recycled view.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) cntx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.custom_row_for_weather_forecast, null);
            }

            ImageView DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID1 = (ImageView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID1);
            TextView DailyWeatherFragment_WeatherDescription_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherDescription_TextViewID1);
            TextView DailyWeatherFragment_WeatherTemperature_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherTemperature_TextViewID1);

            TextView DailyWeatherFragment_WeatherDate_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherDate_TextViewID1);
            TextView DailyWeatherFragment_WeatherLocation_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherLocation_TextViewID1);
            TextView DailyWeatherFragment_WeatherHumidity_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherHumidity_TextViewID1);
            TextView DailyWeatherFragment_WeatherPressure_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherPressure_TextViewID1);

            TextView DailyWeatherFragment_WeatherWind_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherWind_TextViewID1);
            TextView DailyWeatherFragment_WeatherClouds_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherClouds_TextViewID1);
            TextView DailyWeatherFragment_WeatherRain_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherRain_TextViewID1);
            TextView DailyWeatherFragment_WeatherSnow_TextViewID1 = (TextView) view
                    .findViewById(R.id.DailyWeatherFragment_WeatherSnow_TextViewID1);

            // The position indexes weatherList directly, which holds the rows in server order,
            // starting from the list's second entry.
            WeatherForecastModel model = weatherList.get(position);

            // The image loader takes the icon URL built during parsing and loads it into the row's
            // image view.
            imageLoader.DisplayImage(model.getWeatherDescriptionIcon(),
                    DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID1);
            DailyWeatherFragment_WeatherDescription_TextViewID1.setText(model.getWeatherDescription());
            // Html.fromHtml turns the numeric entity into the degree Celsius sign, so a value of
            // 21.5 shows as "21.5 ℃".
            DailyWeatherFragment_WeatherTemperature_TextViewID1.setText(Html.fromHtml(model
                    .getWeatherTemperature() + " &#8451;"));

            // the date is a Unix timestamp in seconds
            Date time = new Date(Long.parseLong(model.getWeatherDate()) * 1000L);
            // SimpleDateFormat uses the device's default locale and time zone here, giving the
            // weekday, the abbreviated month, the day and the four-digit year.
            String newtime = new SimpleDateFormat("EEE, MMM d, yyyy").format(time);

            DailyWeatherFragment_WeatherDate_TextViewID1.setText(newtime);

            DailyWeatherFragment_WeatherLocation_TextViewID1.setText(model.getWeatherLocation());
            // Each value is shown as the string it was parsed from, with a fixed unit label; the
            // defaults make these "0".
            DailyWeatherFragment_WeatherHumidity_TextViewID1
                    .setText("Humidity: " + model.getWeatherHumidity() + " %");
            DailyWeatherFragment_WeatherPressure_TextViewID1.setText("Pressure: "
                    + model.getWeatherPressure() + " hPa");
            DailyWeatherFragment_WeatherWind_TextViewID1.setText("Wind: "
                    + model.getWeatherWind() + " mtr/sec");
            DailyWeatherFragment_WeatherClouds_TextViewID1.setText("Clouds: "
                    + model.getWeatherClouds() + " %");
            DailyWeatherFragment_WeatherRain_TextViewID1.setText("Rain: "
                    + model.getWeatherRain() + " mm");
            DailyWeatherFragment_WeatherSnow_TextViewID1.setText("Snow: "
                    + model.getWeatherSnow() + " mm");

            return view;
        }
    }

    /**
     * Hides the list and puts the last server message into the no-data text view; no dialog is
     * created.
     */
    private void showFailureDialog() {
        UpcomingForecastFragmentListViewID.setVisibility(View.GONE);
        UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
        UpcomingForecastFragment_NoData_TextViewID.setText("");
        UpcomingForecastFragment_NoData_TextViewID.setText(MESSAGE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The dialog is dismissed first so it is not left attached to the window after the fragment is
     * gone, and the finally block clears the reference even if dismiss throws.
     */
    @Override
    public void onDestroy() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progressDialog = null;
        }
        super.onDestroy();
    }
}
