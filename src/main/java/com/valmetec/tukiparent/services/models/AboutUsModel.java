/*
 * Holds the parsed reply in three nested levels: the top object has the success flag and VIEW,
 * VIEW wraps one Data object, and Data has the school's contact fields and a Location. A reader
 * walks getVIEW().getData() and then the getters. Gson fills every field by reflection, and there
 * are no setters.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the school's about page. A missing FLAG reads as false.
 */
public class AboutUsModel {

	@SerializedName("FLAG")
	private boolean flag;

	/**
	 * Gson leaves this null when the reply has no VIEW key, so check getFLAG() or null before
	 * walking down.
	 */
	@SerializedName("VIEW")
	private VIEW view;

	public boolean getFLAG(){
		return flag;
	}

	public VIEW getVIEW(){
		return view;
	}

	public static class VIEW {

		@SerializedName("data")
		private Data data;

		public Data getData(){
			return data;
		}
	}

	public static class Data {

		@SerializedName("image_cover")
		private String imageCover;

		@SerializedName("name")
		private String name;

		@SerializedName("address")
		private String address;

		@SerializedName("phone")
		private String phone;

		@SerializedName("email")
		private String email;

		@SerializedName("website")
		private String website;

		@SerializedName("app_code")
		private String appCode;

		/**
		 * Null when the JSON has no location object, in which case getLocation() returns null.
		 */
		@SerializedName("location")
		private Location location;

		public String getImageCover(){
			return imageCover;
		}

		public String getName(){
			return name;
		}

		public String getAddress(){
			return address;
		}

		public String getPhone(){
			return phone;
		}

		public String getEmail(){
			return email;
		}

		public String getWebsite(){
			return website;
		}

		public String getAppCode(){
			return appCode;
		}

		public Location getLocation(){
			return location;
		}
	}

	/**
	 * The coordinates are kept as the JSON strings; the caller parses them.
	 */
	public static class Location {

		@SerializedName("latitude")
		private String latitude;

		@SerializedName("longitude")
		private String longitude;

		public String getLatitude(){
			return latitude;
		}

		public String getLongitude(){
			return longitude;
		}
	}
}
