package com.soltalix.mcds.models;

/**
 * One restaurant of a partner, filled by Gson from the partner JSON keys of the same names.
 */
public class Location {
	private String address;
	private String city;
	private String state;

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}
}
