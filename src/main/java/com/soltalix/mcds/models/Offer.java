/*
 * Holds one offer's data in plain fields, with a getter and a setter for each. The fields are a
 * start and end time, offer URIs in plain, tall and android forms, two terms URIs, and four
 * channel strings. Nothing is validated or derived; each accessor reads or writes exactly one
 * field.
 */
package com.soltalix.mcds.models;

import java.net.URI;

public class Offer {
	private int start_time;
	private int end_time;
	private URI offer_url;
	private URI tall_offer_url;
	private URI android_offer_url;
	private URI offer_terms_url;
	private URI offer_terms_android_url;
	private String offer_facebook;
	private String offer_twitter;
	private String offer_email;
	private String offer_sms;
	
	
	/**
	 * Leaves every field at its default, zero for the times and null for the references, until the
	 * setters fill them.
	 */
	public Offer() {}
	
	/**
	 * The parameter order differs from the field order: the four strings come before the two terms
	 * URIs, so callers must pass their arguments in this order.
	 */
	public Offer(int start_time, int end_time, URI offer_url,
			URI tall_offer_url, URI android_offer_url, String offer_facebook,
			String offer_twitter, String offer_email, String offer_sms,
			URI offer_terms_url, URI offer_terms_android_url) {
		super();
		this.start_time = start_time;
		this.end_time = end_time;
		this.offer_url = offer_url;
		this.tall_offer_url = tall_offer_url;
		this.android_offer_url = android_offer_url;
		this.offer_facebook = offer_facebook;
		this.offer_twitter = offer_twitter;
		this.offer_email = offer_email;
		this.offer_sms = offer_sms;
		this.offer_terms_url = offer_terms_url;
		this.offer_terms_android_url = offer_terms_android_url;
	}

	public int getStart_time() {
		return start_time;
	}
	
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	
	public int getEnd_time() {
		return end_time;
	}
	
	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}
	
	public URI getOffer_url() {
		return offer_url;
	}
	
	public void setOffer_url(URI offer_url) {
		this.offer_url = offer_url;
	}
	
	public URI getTall_offer_url() {
		return tall_offer_url;
	}
	
	public void setTall_offer_url(URI tall_offer_url) {
		this.tall_offer_url = tall_offer_url;
	}
	
	public URI getAndroid_offer_url() {
		return android_offer_url;
	}
	
	public void setAndroid_offer_url(URI android_offer_url) {
		this.android_offer_url = android_offer_url;
	}
	
	/**
	 * The terms URIs are returned as stored and stay null if neither the full constructor nor
	 * their setters supplied them.
	 */
	public URI getOffer_terms_url() {
		return offer_terms_url;
	}

	public URI getOffer_terms_android_url() {
		return offer_terms_android_url;
	}
	
	public void setOffer_terms_android_url(URI offer_terms_android_url) {
		this.offer_terms_android_url = offer_terms_android_url;
	}
	
	public void setOffer_terms_url(URI offer_terms_url) {
		this.offer_terms_url = offer_terms_url;
	}
	
	/**
	 * The four channel strings are returned as stored, with no formatting applied here.
	 */
	public String getOffer_facebook() {
		return offer_facebook;
	}

	public void setOffer_facebook(String offer_facebook) {
		this.offer_facebook = offer_facebook;
	}

	public String getOffer_twitter() {
		return offer_twitter;
	}
	
	public void setOffer_twitter(String offer_twitter) {
		this.offer_twitter = offer_twitter;
	}
	
	public String getOffer_email() {
		return offer_email;
	}
	
	public void setOffer_email(String offer_email) {
		this.offer_email = offer_email;
	}
	
	public String getOffer_sms() {
		return offer_sms;
	}
	
	public void setOffer_sms(String offer_sms) {
		this.offer_sms = offer_sms;
	}
	
	
}
