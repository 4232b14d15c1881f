/*
 * Holds the display values for one forecast row as eleven strings, each null until the full
 * constructor or a setter sets it. The fragment builds one per forecast entry through the full
 * constructor, and its adapter only calls the getters; the setters and the empty constructor are
 * not used there.
 */
package com.bribevia.weatherforecast;

/**
 * Provides model class for Weather
 * 
 */
public class WeatherForecastModel {

	/**
	 * Holds a full image URL, which the fragment builds from the icon code and the adapter passes
	 * to ImageLoader.
	 */
	private String weatherDescriptionIcon = null;
	/**
	 * The fragment stores the main and detailed descriptions here as one string, "main ( detail )
	 * ", not as separate fields.
	 */
	private String weatherDescription = null;
	private String weatherTemperature = null;
	
	/**
	 * Kept as text; the adapter parses it as whole seconds since the epoch. A value that is not a
	 * whole number makes that parse throw.
	 */
	private String weatherDate = null;
	
	/**
	 * Holds the city and country joined with ", ".
	 */
	private String weatherLocation = null;
	private String weatherHumidity = null;
	private String weatherPressure = null;
	private String weatherWind = null;
	private String weatherClouds = null;
	private String weatherRain = null;
	private String weatherSnow = null;	
	
	public WeatherForecastModel() {
	}

	/**
	 * All arguments are Strings passed by position, so swapping two of them still compiles. The
	 * order is icon, description, temperature, date, location, humidity, pressure, wind, clouds,
	 * rain, snow.
	 */
	public WeatherForecastModel(String weatherDescriptionIcon, String weatherDescription, String weatherTemperature, 
			String weatherDate, String weatherLocation, String weatherHumidity, String weatherPressure,
			String weatherWind, String weatherClouds, String weatherRain, String weatherSnow) {

		this.weatherDescriptionIcon = weatherDescriptionIcon;
		this.weatherDescription = weatherDescription;
		this.weatherTemperature = weatherTemperature;
		this.weatherDate = weatherDate;
		this.weatherLocation = weatherLocation;
		this.weatherHumidity = weatherHumidity;
		this.weatherPressure = weatherPressure;
		this.weatherWind = weatherWind;
		this.weatherClouds = weatherClouds;
		this.weatherRain = weatherRain;
		this.weatherSnow = weatherSnow;
	}
	
	public String getWeatherDescriptionIcon() {
		return weatherDescriptionIcon;
	}

	public void setWeatherDescriptionIcon(String weatherDescriptionIcon) {
		this.weatherDescriptionIcon = weatherDescriptionIcon;
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

	public void setWeatherDescription(String weatherDescription){
		this.weatherDescription = weatherDescription;
	}
	
	public String getWeatherTemperature(){
		return weatherTemperature;
	}

	public void setWeatherTemperature(String weatherTemperature){
		this.weatherTemperature = weatherTemperature;
	}
	
	public String getWeatherDate(){
		return weatherDate;
	}

	public void setWeatherDate(String weatherDate){
		this.weatherDate = weatherDate;
	}
	
	public String getWeatherLocation(){
		return weatherLocation;
	}

	public void setWeatherLocation(String weatherLocation){
		this.weatherLocation = weatherLocation;
	}
	
	public String getWeatherHumidity(){
		return weatherHumidity;
	}

	public void setWeatherHumidity(String weatherHumidity){
		this.weatherHumidity = weatherHumidity;
	}
	
	public String getWeatherPressure(){
		return weatherPressure;
	}

	public void setWeatherPressure(String weatherPressure){
		this.weatherPressure = weatherPressure;
	}
	
	public String getWeatherWind(){
		return weatherWind;
	}

	public void setWeatherWind(String weatherWind){
		this.weatherWind = weatherWind;
	}
		
	public String getWeatherClouds(){
		return weatherClouds;
	}

	public void setWeatherClouds(String weatherClouds){
		this.weatherClouds = weatherClouds;
	}
	
	public String getWeatherRain(){
		return weatherRain;
	}

	public void setWeatherRain(String weatherRain){
		this.weatherRain = weatherRain;
	}
	
	public String getWeatherSnow(){
		return weatherSnow;
	}

	public void setWeatherSnow(String weatherSnow){
		this.weatherSnow = weatherSnow;
	}

}
