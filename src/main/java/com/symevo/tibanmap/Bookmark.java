/*
 * Holds one saved map spot, with coordinates and altitude kept as decimal strings rather than
 * numbers. It is Serializable so it can be passed whole, and its coordinates feed both the map
 * position and the database lookup key.
 */
package com.symevo.tibanmap;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Bookmark implements Serializable {

	private String lat = "0";
	private String lng = "0";
	private String altitude;
	private String name = "";
	private String memo = "";
	private boolean valid;

	public Bookmark() {
		altitude = "";
		lat = "0";
		lng = "0";
	}

	public String getAltitude() {
		return altitude;
	}

	public String getLat() {
		return lat;
	}

	/**
	 * Throws NumberFormatException if either coordinate string is not a decimal number.
	 */
	public LatLng toLatLng() {
		return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
	}

	/**
	 * Drops the dots and joins latitude and longitude, so "12.5" and "3.25" give "125325".
	 */
	public String getKey() {
		return lat.replace(".", "") + lng.replace(".", "");
	}

	public String getLng() {
		return lng;
	}

	public String getMemo() {
		return memo;
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return valid;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name + "/" + altitude + "/" + lat + ":" + lng + "/" + memo;
	}
}
