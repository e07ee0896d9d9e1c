package com.soltalix.mcds.models;

/**
 * One local attraction of a partner, filled by Gson from the partner JSON keys of the same names.
 */
public class Attraction {
	private String name;
	private String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
