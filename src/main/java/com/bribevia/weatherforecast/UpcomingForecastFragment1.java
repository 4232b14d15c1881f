/*
 * Fetches an upcoming weather forecast over HTTP and shows it as a list of rows, using the
 * coordinates, units, count and app id held in CommonUtils. onActivityCreated sends a request only
 * when location services and the network are both available; otherwise it writes a notice into the
 * no-data text view. A worker thread runs RestFullClient, parses its JSON into weatherList and the
 * shared string fields, then posts an empty message to handler. The handler dismisses the progress
 * dialog and either binds CustomAdapterForWeather1 to the list or shows the server message.
 * onCreate and onCreateView must run before a load starts, because the load uses the dialog and
 * both views.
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

public class UpcomingForecastFragment1 extends Fragment{

	/**
	 * Set in onCreateView; the load path toggles visibility between this list and the no-data text
	 * view, so at most one of them is meant to be visible.
	 */
	private ListView UpcomingForecastFragmentListViewID = null;
	
	private TextView UpcomingForecastFragment_NoData_TextViewID = null;
	
	/**
	 * Replaced on every load. The worker thread reads jObj from it and the handler reads
	 * responseCode, both from whichever client was created last.
	 */
	private RestFullClient client = null;
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Each TAG_ field holds a JSON key, and the upper-case field beside it holds the last value
	 * parsed for that key. The numeric ones start at "0", so a row built before any value is
	 * parsed shows 0.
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
	private String PRESSURE = "0";
	private String TAG_humidity = "humidity";
	private String HUMIDITY = "0";
	private String TAG_WIND_speed = "speed";
	private String WIND_SPEED = "0";
	
	private String TAG_CLOUDS = "clouds";
	private String CLOUDS = "0";
	private String TAG_RAIN = "rain";
	private String RAIN = "0";
	private String TAG_SNOW = "snow";
	private String SNOW = "0";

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
	
	/**
	 * Filled on the worker thread by receiveDataForServerResponse and read by the adapter once the
	 * handler runs; each load clears it before the request starts.
	 */
	private List<WeatherForecastModel> weatherList = new ArrayList<WeatherForecastModel>(0);
    private ImageLoader imageLoader;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.initAllViews();
	}

	/**
	 * Runs from onCreate, before any view exists, so it only creates the dialog and image loader;
	 * both need the activity, which is attached by then.
	 */
	private void initAllViews() {
		progressDialog = new ProgressDialog(getActivity());
 		
		imageLoader = new ImageLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upcoming_forecast, container, false);
		UpcomingForecastFragmentListViewID = (ListView) view.findViewById(R.id.UpcomingForecastFragmentListViewID);
		UpcomingForecastFragment_NoData_TextViewID = (TextView) view.findViewById(R.id.UpcomingForecastFragment_NoData_TextViewID);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both checks run each time the activity is created. If either fails, its own notice is
		// shown and no request is sent, so weatherList stays empty.
		if (CommonUtils.locationServicesEnabled(getActivity())) {// GPS is ON
			
			if (CommonUtils.isInternelAvailable(getActivity()) == true) {// Internet available
				
				UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.GONE);
				
				loadUpcomingForecastWeatherData();
				
			} else{// Internet not available
				UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
				UpcomingForecastFragment_NoData_TextViewID.setText("");
				UpcomingForecastFragment_NoData_TextViewID.setText("\t\t\t\t"
							+ "No internet connection!" + " \nPlease check your internet settings.");

			}
		} else {
			
			UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
			UpcomingForecastFragment_NoData_TextViewID.setText("");
			UpcomingForecastFragment_NoData_TextViewID.setText("\t\t\t\t"
					+ "'GPS' is OFF!" + " \nPlease TURN ON Your Mobile's 'GPS' (Location Settings)");
			
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled and clears the previous rows so they are not shown
	 * twice. It then builds the query from CommonUtils values and hands the network call and
	 * parsing to a new thread. Nothing joins that thread; the only completion signal is the
	 * message to handler.
	 */
	private void loadUpcomingForecastWeatherData() {
		
		progressDialog.setMessage("Requesting... Please "
				+ "wait!");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		weatherList.clear();
		
		client = new RestFullClient(CommonUtils.UPCOMING_WEATHER_URL);

		client.AddParam("lat", CommonUtils.UNIV_LAT);
		System.out.println("lat:"+CommonUtils.UNIV_LAT);
		client.AddParam("lon", CommonUtils.UNIV_LONG);
		System.out.println("lon:"+CommonUtils.UNIV_LONG);
		client.AddParam("units", CommonUtils.UNIT_TYPE);
		System.out.println("units:"+CommonUtils.UNIT_TYPE);
		client.AddParam("appid", CommonUtils.APP_ID);
		// The app id is sent as a parameter but its value is kept out of the log.
		System.out.println("appid: <hidden>");
		client.AddParam("cnt", CommonUtils.COUNTER1);
		System.out.println("cnt:"+CommonUtils.COUNTER1);
		
		Thread td = new Thread(new Runnable() {

			@Override
			public void run() {
				// An exception from Execute is only printed, and parsing and the handler message
				// still run, so the handler decides what to show from responseCode alone.
				try {
					client.Execute(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Parsing runs here, off the handler's thread, so weatherList is complete before
				// the message is posted.
				receiveDataForServerResponse(client.jObj);
				handler.sendEmptyMessage(0);
			}
		});

		td.start();
	}

	/**
	 * Built with no Looper argument, so it handles messages on the Looper of the thread that
	 * constructed the fragment; the view changes below run there, not on the worker thread.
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

			// A 200 response whose list gave no rows matches neither branch, so the dialog is
			// dismissed and the views keep their current state.
			if (client.responseCode == 200 && weatherList != null && weatherList.size() != 0) {
				populateUpcomingWeatherData();
			}
			if (client.responseCode != 200) {
				showFailureDialog();
			}
		}
	};

	/**
	 * On 200 it reads message, cod and the city object, then turns each forecast entry after the
	 * first into a WeatherForecastModel appended to weatherList. On any other code it only picks
	 * up message for showFailureDialog. If jobj is null or a top-level lookup throws, the outer
	 * catch ends parsing and the list keeps whatever rows were already added.
	 */
	private void receiveDataForServerResponse(JSONObject jobj) {

		try {
			if (client.responseCode == 200) {

				if (jobj.has(TAG_MESSAGE)) {
					MESSAGE = jobj.getString(TAG_MESSAGE);
					System.out.println("MESSAGE: responseCode==200: "+MESSAGE);
				}	
					if (jobj.has(TAG_COD)) {
						COD = jobj.getString(TAG_COD);
						System.out.println("COD: responseCode==200: "+COD);
					}
					
					if (jobj.has(TAG_JOBJECT_CITY)){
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
					
					if (jobj.has(TAG_JARRAY_list)) {
						JSONArray forecastArray = jobj.getJSONArray(TAG_JARRAY_list);
						System.out.println("forecastArray: " + forecastArray);

						// Because index 0 is skipped, a list of 7 entries gives 6 rows and a list
						// of 1 entry gives none.
						if (forecastArray.length() != 0) {
							//Starting from 1st Day, Not from 0th Day 
							for (int i = 1; i < forecastArray.length(); i++){
								try {
									JSONObject c = forecastArray.getJSONObject(i);
									System.out.println("C is : " + c);

									if (c != null) {
										if (c.has(TAG_REQUEST_DATE)) {
											REQUEST_DATE = c.getString(TAG_REQUEST_DATE);
											System.out.println("REQUEST_DATE: " + REQUEST_DATE);
										}
										// Fields are not reset per entry, except rain and snow,
										// which a dry day does not send. A key missing from an
										// entry keeps the previous entry's value, or the value
										// from a previous load.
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
										if (c.has(TAG_JOBJECT_TEMPERATURE)) {
											JSONObject c1 = c	.getJSONObject(TAG_JOBJECT_TEMPERATURE);
											System.out.println("TEMPERATURE_jobj - C1 is : " + c1);
											if (c1.has(TAG_TEMPERATURE_day)) {
												DAY_TEMPERATURE = c1.getString(TAG_TEMPERATURE_day);
												System.out.println("DAY_TEMPERATURE: "+ DAY_TEMPERATURE);
											}
										}
										if (c.has(TAG_JARRAY_weather)) {
											JSONArray weatherArray = c.getJSONArray(TAG_JARRAY_weather);
											System.out.println("weatherArray: "+ weatherArray);

											if (weatherArray.length() != 0) {
												//Taking single element, so no need to use for loop, just put only 0th posn
												try {
													JSONObject c2 = weatherArray.getJSONObject(0);
													System.out.println("C2 is : "+ c2);

													if (c2 != null) {
														if (c2.has(TAG_weather_main_description)) {
															MAIN_DESC = c2.getString(TAG_weather_main_description);
															System.out.println("MAIN_DESC: "+ MAIN_DESC);
														}
														if (c2.has(TAG_weather_sub_description)) {
															SUB_DESC = c2.getString(TAG_weather_sub_description);
															System.out.println("SUB_DESC: "+ SUB_DESC);
														}
														if (c2.has(TAG_weather_icon)) {
															String icon = c2.getString(TAG_weather_icon);
															// For an icon code c, this stores WEATHER_ICON_URL
															// followed by c and ".png". The adapter passes this
															// full URL to ImageLoader.
															ICON = CommonUtils.WEATHER_ICON_URL	+ icon + ".png";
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

								// The model is built after the catch, so an entry that throws
								// partway still adds a row from the fields set before the throw
								// plus carried-over values. A main of Rain with a description of
								// light rain gives "Rain ( light rain ) ", and the location
								// becomes "name, country".
								WeatherForecastModel Weatherdata = new WeatherForecastModel(ICON, MAIN_DESC+" ( "+SUB_DESC+" ) ",
										DAY_TEMPERATURE, REQUEST_DATE, CITY_NAME+", "+COUNTRY_NAME, HUMIDITY, PRESSURE, WIND_SPEED, CLOUDS, RAIN, SNOW);
								weatherList.add(Weatherdata);
							}
						}
					}					
				}

			// Checked separately from the 200 branch. A non-200 body without message leaves
			// MESSAGE at its previous value, which starts empty.
			if (client.responseCode != 200) {
				if (jobj.has(TAG_MESSAGE)) {
					MESSAGE = jobj.getString(TAG_MESSAGE);
					System.out.println("MESSAGE: responseCode!=200: "
							+ MESSAGE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sets a new adapter on each successful load instead of notifying an existing one; the adapter
	 * reads weatherList directly rather than a copy.
	 */
	private void populateUpcomingWeatherData() {
		UpcomingForecastFragmentListViewID.setVisibility(View.VISIBLE);
		UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.GONE);
		UpcomingForecastFragmentListViewID.setAdapter(new CustomAdapterForWeather1(getActivity()));
	}

	/**
	 * Declared as an inner class so it can read weatherList and imageLoader from the fragment.
	 */
	public class CustomAdapterForWeather1 extends BaseAdapter {

		public Context cntx;
		
		public CustomAdapterForWeather1(Context cntx){
			this.cntx = cntx;
		}
		
		@Override
		public int getCount() {
			return (weatherList != null) ? weatherList.size() : 0;
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public int getViewTypeCount() {
			// Paired with getItemViewType returning the position, each row gets its own type, so a
			// recycled view is only offered back to the position that built it. With no rows the
			// count falls back to 2, which keeps it at least 1 as ListView requires.
			return (getCount() != 0) ? getCount() : 2;
		}

		@Override
		public int getItemViewType(int index) {
			return index;
		}

		/**
		 * A reused view keeps its children, so every field is set again on each call. The stored
		 * date is multiplied by 1000 to get milliseconds, so 86400 becomes 86400000.
		 */
		public View getView(int i, View view, ViewGroup viewgroup) {
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.custom_row_for_weather_forecast, null);
			}
			ImageView DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID1 = (ImageView) view.findViewById(R.id.DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID1);
			TextView DailyWeatherFragment_WeatherDescription_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherDescription_TextViewID1);
			TextView DailyWeatherFragment_WeatherTemperature_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherTemperature_TextViewID1);
			TextView DailyWeatherFragment_WeatherDate_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherDate_TextViewID1);
			TextView DailyWeatherFragment_WeatherLocation_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherLocation_TextViewID1);
			TextView DailyWeatherFragment_WeatherHumidity_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherHumidity_TextViewID1);
			TextView DailyWeatherFragment_WeatherPressure_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherPressure_TextViewID1);
			TextView DailyWeatherFragment_WeatherWind_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherWind_TextViewID1);
			TextView DailyWeatherFragment_WeatherClouds_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherClouds_TextViewID1);
			TextView DailyWeatherFragment_WeatherRain_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherRain_TextViewID1);
			TextView DailyWeatherFragment_WeatherSnow_TextViewID1 = (TextView) view.findViewById(R.id.DailyWeatherFragment_WeatherSnow_TextViewID1);
		
			WeatherForecastModel data = weatherList.get(i);
			
			imageLoader.DisplayImage(data.getWeatherDescriptionIcon(), DailyWeatherFragment_WeatherDescriptionIcon_ImageViewID1);
			DailyWeatherFragment_WeatherDescription_TextViewID1.setText(data.getWeatherDescription());
			// Html.fromHtml turns the numeric character entity after the temperature into a single
			// displayed character.
			DailyWeatherFragment_WeatherTemperature_TextViewID1.setText(Html.fromHtml(data.getWeatherTemperature()+" &#8451;"));
			
			// The date is a Unix timestamp in seconds
			Date time = new Date(Long.parseLong(data.getWeatherDate()) * 1000);
			
			// A new formatter is made per row and prints weekday, month, day of month and year in
			// the default locale and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
			String newtime = sdf.format(time);
			
			DailyWeatherFragment_WeatherDate_TextViewID1.setText(newtime);
			
			DailyWeatherFragment_WeatherLocation_TextViewID1.setText(data.getWeatherLocation());

			// The unit suffixes are fixed text and do not follow the units parameter sent with the
			// request.
			DailyWeatherFragment_WeatherHumidity_TextViewID1.setText("Humidity: "+data.getWeatherHumidity()+" %");
			DailyWeatherFragment_WeatherPressure_TextViewID1.setText("Pressure: "+data.getWeatherPressure()+" hPa");
			DailyWeatherFragment_WeatherWind_TextViewID1.setText("Wind: "+data.getWeatherWind()+" mtr/sec");
			DailyWeatherFragment_WeatherClouds_TextViewID1.setText("Clouds: "+data.getWeatherClouds()+" %");
			DailyWeatherFragment_WeatherRain_TextViewID1.setText("Rain: "+data.getWeatherRain()+" mm");
			DailyWeatherFragment_WeatherSnow_TextViewID1.setText("Snow: "+data.getWeatherSnow()+" mm");
				
			return view;
		}
			
	}
	
	/**
	 * Shows no dialog: it swaps the list for the no-data view and writes MESSAGE there, which
	 * stays empty if no response carried a message.
	 */
	private void showFailureDialog() {
		UpcomingForecastFragmentListViewID.setVisibility(View.GONE);
		UpcomingForecastFragment_NoData_TextViewID.setVisibility(View.VISIBLE);
		UpcomingForecastFragment_NoData_TextViewID.setText("");
		UpcomingForecastFragment_NoData_TextViewID.setText(MESSAGE);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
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
	 * Dismisses the dialog if it is still showing, then drops it. If a response arrives later, the
	 * handler's null check skips the dismiss.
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
