package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of one page of education content, for a section or a search. A missing FLAG reads
 * as false.
 */
public class EducationContentModel {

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
	 * One content item. Serializable because it is passed to the details in a Bundle.
	 */
	public static class Datum implements Serializable {

		@SerializedName("title")
		private String title;

		@SerializedName("date")
		private String date;

		@SerializedName("author")
		private String author;

		@SerializedName("tags")
		private String tags;

		@SerializedName("image_th")
		private String imageTh;

		/**
		 * Address of the item details, answered in the GalleryDetailsModel shape.
		 */
		@SerializedName("url")
		private String url;

		public String getTitle(){
			return title;
		}

		public String getDate(){
			return date;
		}

		public String getAuthor(){
			return author;
		}

		public String getTags(){
			return tags;
		}

		public String getImageTh(){
			return imageTh;
		}

		public String getUrl(){
			return url;
		}
	}
}
