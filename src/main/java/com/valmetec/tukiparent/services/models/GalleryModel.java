package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of one page of the album list. A missing FLAG reads as false.
 */
public class GalleryModel {

	@SerializedName("FLAG")
	private boolean flag;

	@SerializedName("MESSAGE")
	private String message;

	@SerializedName("VIEW")
	private VIEW view;

	public boolean getFLAG(){
		return flag;
	}

	public String getMESSAGE(){
		return message;
	}

	public VIEW getVIEW(){
		return view;
	}

	public static class VIEW {

		@SerializedName("data")
		private List<Datum> data;

		/**
		 * Empty on the last page.
		 */
		@SerializedName("next_page_url")
		private String nextPageUrl;

		public List<Datum> getData(){
			return data;
		}

		public String getNextPageUrl(){
			return nextPageUrl;
		}
	}

	/**
	 * One album. Serializable because it is passed to the album details in a Bundle.
	 */
	public static class Datum implements Serializable {

		@SerializedName("title")
		private String title;

		@SerializedName("description")
		private String description;

		@SerializedName("date")
		private String date;

		@SerializedName("image_th")
		private String imageTh;

		/**
		 * Address of the album details.
		 */
		@SerializedName("url")
		private String url;

		public String getTitle(){
			return title;
		}

		public String getDescription(){
			return description;
		}

		public String getDate(){
			return date;
		}

		public String getImageTh(){
			return imageTh;
		}

		public String getUrl(){
			return url;
		}
	}
}
