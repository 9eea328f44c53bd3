/*
 * Holds one city as an id and a name, both strings.
 */
package com.dalvilix.activity.model;

/**
 * 城市
 */
public class CityModel {
	private String id;
	private String cityName;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
}
