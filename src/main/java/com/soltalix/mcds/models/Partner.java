/*
 * Holds one partner's display data: a name and image, offer artwork and terms links for three
 * offer kinds (voting, sticker, thank-you) with tall and Android variants, share texts for
 * stickers and photobooth, a center array with a radius, and lists of offers, locations and
 * attractions. PartnerManager fills instances by having Gson map one JSON object per partner onto
 * these fields, so the field names double as JSON keys. Apart from plain accessors, the only logic
 * is getCurrentOffer, which compares each offer's start and end with the device clock, read as an
 * HHmm integer by getCurrentTime.
 */
package com.soltalix.mcds.models;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Instances are mutable and unsynchronized, and no setter checks its argument, so null or empty
 * values are accepted for every field.
 */
public class Partner {
	
	/**
	 * Gson's default mapping binds each JSON key to the field with the same name and ignores keys
	 * it cannot match, so renaming any field here, including the snake_case ones, leaves it unset
	 * after parsing.
	 */
	private String name;
	private URI image_url;
	
	/**
	 * Voting, sticker and thank-you offers each have five links in the same layout: a base image,
	 * a tall image, an Android image, terms, and Android terms.
	 */
	private URI voting_offer_image;
	private URI tall_voting_offer_image;
    private URI android_voting_offer_image;
	private URI voting_offer_terms;
	private URI voting_offer_terms_android;

	private URI sticker_offer_image;
	private URI tall_sticker_offer_image;
    private URI android_sticker_offer_image;
	private URI sticker_offer_terms;
	private URI sticker_offer_terms_android;

	private URI thankyou_offer_image;
	private URI tall_thankyou_offer_image;
    private URI android_thankyou_offer_image;
	private URI thankyou_offer_terms;
	private URI thankyou_offer_terms_android;
	
	/**
	 * Share texts are held as plain strings, so nothing here checks their format.
	 */
	private String sticker_sharing_facebook;
	private String sticker_sharing_twitter;
	private String sticker_sharing_email;
	private String sticker_sharing_sms;

	private String photobooth_sharing_facebook;
	private String photobooth_sharing_twitter;
	private String photobooth_sharing_email;
	private String photobooth_sharing_sms;

	/**
	 * No length is enforced on center, so callers must not assume how many values it holds; radius
	 * keeps its default of 0 when it is never set.
	 */
	private double[] center;
	private double radius;
	
	/**
	 * Leaves every reference field null and radius at 0 until setters or reflection fill them.
	 */
	public Partner() {

	}

	/**
	 * Stores each argument as given: the center array and the three lists are kept by reference,
	 * so later changes made by the caller show through this Partner.
	 */
	public Partner(String name, URI image_url, URI voting_offer_image,
			URI tall_voting_offer_image, URI android_voting_offer_image,
			URI voting_offer_terms, URI voting_offer_terms_android,
			URI sticker_offer_image, URI tall_sticker_offer_image,
			URI android_sticker_offer_image, URI sticker_offer_terms,
			URI sticker_offer_terms_android, URI thankyou_offer_image,
			URI tall_thankyou_offer_image, URI android_thankyou_offer_image,
			URI thankyou_offer_terms, URI thankyou_offer_terms_android,
			String sticker_sharing_facebook, String sticker_sharing_twitter,
			String sticker_sharing_email, String sticker_sharing_sms,
            String photobooth_sharing_facebook,
            String photobooth_sharing_twitter,
            String photobooth_sharing_email,
            String photobooth_sharing_sms,
			double[] center, double radius,
			ArrayList<Offer> offers, ArrayList<Location> locations,
			ArrayList<Attraction> attractions) {
		super();
		this.name = name;
		this.image_url = image_url;
		this.voting_offer_image = voting_offer_image;
		this.tall_voting_offer_image = tall_voting_offer_image;
		this.android_voting_offer_image = android_voting_offer_image;
		this.voting_offer_terms = voting_offer_terms;
		this.voting_offer_terms_android = voting_offer_terms_android;
		this.sticker_offer_image = sticker_offer_image;
		this.tall_sticker_offer_image = tall_sticker_offer_image;
		this.android_sticker_offer_image = android_sticker_offer_image;
		this.sticker_offer_terms = sticker_offer_terms;
		this.sticker_offer_terms_android = sticker_offer_terms_android;
		this.thankyou_offer_image = thankyou_offer_image;
		this.tall_thankyou_offer_image = tall_thankyou_offer_image;
		this.android_thankyou_offer_image = android_thankyou_offer_image;
		this.thankyou_offer_terms = thankyou_offer_terms;
		this.thankyou_offer_terms_android = thankyou_offer_terms_android;
		this.sticker_sharing_facebook = sticker_sharing_facebook;
		this.sticker_sharing_twitter = sticker_sharing_twitter;
		this.sticker_sharing_email = sticker_sharing_email;
		this.sticker_sharing_sms = sticker_sharing_sms;
        this.photobooth_sharing_facebook = photobooth_sharing_facebook;
        this.photobooth_sharing_twitter = photobooth_sharing_twitter;
        this.photobooth_sharing_email = photobooth_sharing_email;
        this.photobooth_sharing_sms = photobooth_sharing_sms;
		this.center = center;
		this.radius = radius;
		this.offers = offers;
		this.locations = locations;
		this.attractions = attractions;
	}


	public URI getAndroid_voting_offer_image() {
		return this.android_voting_offer_image;
	}

	public void setAndroid_voting_offer_image(URI android_voting_offer_image) {
		this.android_voting_offer_image = android_voting_offer_image;
	}

	public URI getAndroid_sticker_offer_image() {
		return this.android_sticker_offer_image;
	}

	public void setAndroid_sticker_offer_image(URI android_sticker_offer_image) {
		this.android_sticker_offer_image = android_sticker_offer_image;
	}

	public URI getAndroid_thankyou_offer_image() {
		return this.android_thankyou_offer_image;
	}

	public void setAndroid_thankyou_offer_image(URI android_thankyou_offer_image) {
		this.android_thankyou_offer_image = android_thankyou_offer_image;
	}
	
	public URI getTall_voting_offer_image() {
		return this.tall_voting_offer_image;
	}

	public void setTall_voting_offer_image(URI tall_voting_offer_image) {
		this.tall_voting_offer_image = tall_voting_offer_image;
	}

	public URI getTall_sticker_offer_image() {
		return this.tall_sticker_offer_image;
	}

	public void setTall_sticker_offer_image(URI tall_sticker_offer_image) {
		this.tall_sticker_offer_image = tall_sticker_offer_image;
	}
	
	public URI getThankyou_offer_image() {
		return this.thankyou_offer_image;
	}

	public void setThankyou_offer_image(URI thankyou_offer_image) {
		this.thankyou_offer_image = thankyou_offer_image;
	}
	
	public URI getTall_thankyou_offer_image() {
		return this.tall_thankyou_offer_image;
	}

	public void setTall_thankyou_offer_image(URI tall_thankyou_offer_image) {
		this.tall_thankyou_offer_image = tall_thankyou_offer_image;
	}
	
	public String getSticker_sharing_facebook() {
		return this.sticker_sharing_facebook;
	}
	
	public void setSticker_sharing_facebook(String sticker_sharing_facebook) {
		this.sticker_sharing_facebook = sticker_sharing_facebook;
	}

	public String getSticker_sharing_twitter() {
		return this.sticker_sharing_twitter;
	}
	
	public void setSticker_sharing_twitter(String sticker_sharing_twitter) {
		this.sticker_sharing_twitter = sticker_sharing_twitter;
	}

	public String getSticker_sharing_email() {
		return this.sticker_sharing_email;
	}
	
	public void setSticker_sharing_email(String sticker_sharing_email) {
		this.sticker_sharing_email = sticker_sharing_email;
	}

	public String getSticker_sharing_sms() {
		return this.sticker_sharing_sms;
	}
	
	public void setSticker_sharing_sms(String sticker_sharing_sms) {
		this.sticker_sharing_sms = sticker_sharing_sms;
	}

    public String getPhotobooth_sharing_facebook() {
        return this.photobooth_sharing_facebook;
    }

    public void setPhotobooth_sharing_facebook(String photobooth_sharing_facebook) {
        this.photobooth_sharing_facebook = photobooth_sharing_facebook;
    }

    public String getPhotobooth_sharing_twitter() {
        return this.photobooth_sharing_twitter;
    }

    public void setPhotobooth_sharing_twitter(String photobooth_sharing_twitter) {
        this.photobooth_sharing_twitter = photobooth_sharing_twitter;
    }

    public String getPhotobooth_sharing_email() {
        return this.photobooth_sharing_email;
    }

    public void setPhotobooth_sharing_email(String photobooth_sharing_email) {
        this.photobooth_sharing_email = photobooth_sharing_email;
    }

    public String getPhotobooth_sharing_sms() {
        return this.photobooth_sharing_sms;
    }

    public void setPhotobooth_sharing_sms(String photobooth_sharing_sms) {
        this.photobooth_sharing_sms = photobooth_sharing_sms;
    }

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public URI getImage_url() {
		return image_url;
	}
	
	public void setImage_url(URI image_url) {
		this.image_url = image_url;
	}

	public URI getVoting_offer_image() {
		return voting_offer_image;
	}
	
	public void setVoting_offer_image(URI voting_offer_image) {
		this.voting_offer_image = voting_offer_image;
	}
	
	public URI getVoting_offer_terms() {
		return voting_offer_terms;
	}
	
	public void setVoting_offer_terms(URI voting_offer_terms) {
		this.voting_offer_terms = voting_offer_terms;
	}

	public URI getSticker_offer_image() {
		return sticker_offer_image;
	}
	
	public void setSticker_offer_image(URI sticker_offer_image) {
		this.sticker_offer_image = sticker_offer_image;
	}
	
	public URI getSticker_offer_terms() {
		return sticker_offer_terms;
	}
	
	public void setSticker_offer_terms(URI sticker_offer_terms) {
		this.sticker_offer_terms = sticker_offer_terms;
	}

	public URI getVoting_offer_terms_android() {
		return voting_offer_terms_android;
	}

	public void setVoting_offer_terms_android(URI voting_offer_terms_android) {
		this.voting_offer_terms_android = voting_offer_terms_android;
	}
	

	public URI getSticker_offer_terms_android() {
		return sticker_offer_terms_android;
	}

	public void setSticker_offer_terms_android(URI sticker_offer_terms_android) {
		this.sticker_offer_terms_android = sticker_offer_terms_android;
	}
	

	public URI getThankyou_offer_terms_android() {
		return thankyou_offer_terms_android;
	}

	public void setThankyou_offer_terms_android(URI thankyou_offer_terms_android) {
		this.thankyou_offer_terms_android = thankyou_offer_terms_android;
	}

	/**
	 * Returns the stored array itself, so writes into it change this Partner.
	 */
	public double[] getCenter() {
		return center;
	}
	
	public void setCenter(double[] center) {
		this.center = center;
	}


	public double getRadius() {
		return radius;
	}
	
	public void setRadius(double radius) {
		this.radius = radius;
	}
	
	/**
	 * Returns the live list, which getCurrentOffer also iterates, so edits made through it change
	 * which offer that method picks.
	 */
	public ArrayList<Offer> getOffers() {
		return offers;
	}
	
	public void setOffers(ArrayList<Offer> offers) {
		this.offers = offers;
	}
	
	public ArrayList<Location> getLocations() {
		return locations;
	};
	
	public void setLocations(ArrayList<Location> locations) {
		this.locations = locations;
	}

	public ArrayList<Attraction> getAttractions() {
		return attractions;
	};
	
	public void setAttractions(ArrayList<Attraction> attractions) {
		this.attractions = attractions;
	}

	/**
	 * Declared after the accessors but initialized like the other fields: null until the
	 * constructor, a setter or parsing supplies a list.
	 */
	private ArrayList<Offer> offers;
	private ArrayList<Location> locations;
	private ArrayList<Attraction> attractions;


public URI getThankyou_offer_terms() {
	return this.thankyou_offer_terms;
}

public void setThankyou_offer_terms(URI thankyou_offer_terms) {
	this.thankyou_offer_terms = thankyou_offer_terms;
}

/**
 * Scans every offer and keeps the last one whose window holds the current time, with the start
 * inclusive and the end exclusive. When windows overlap, the later list entry wins, and null is
 * returned when none matches. The offers list must be non-null. Example: at 14:05 the time is
 * 1405, so an offer from 1400 to 1500 matches, while one from 1300 to 1405 does not.
 */
public Offer getCurrentOffer() {
	Offer currentOffer = null;
	int curTime = this.getCurrentTime();
	for (Offer offer : this.offers) {
		int startTime = offer.getStart_time();
		int endTime = offer.getEnd_time();
		// Times are compared as plain integers, so a window matches only if its start is below its
		// end: a start of 2300 with an end of 100 matches no time.
		if (curTime >= startTime && curTime < endTime) {
			currentOffer = offer;
		}
	}
	
	return currentOffer;
}

/**
 * Formats the device clock in its default time zone as 24-hour HHmm and parses the result, so
 * 09:30 becomes the string 0930 and then the int 930, giving a range of 0 to 2359. The fixed
 * Locale.US keeps the output independent of the device locale. Because the method is protected, a
 * subclass can override it to supply a chosen time.
 */
protected int getCurrentTime() {
	SimpleDateFormat form = new SimpleDateFormat("HHmm", Locale.US);
	String timeStr = form.format(new Date());
	return Integer.parseInt(timeStr);
}

}
