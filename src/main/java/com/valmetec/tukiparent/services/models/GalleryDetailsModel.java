package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of the details of one album or one education content item: its fields and its
 * media. A missing FLAG reads as false.
 */
public class GalleryDetailsModel {

	@SerializedName("FLAG")
	private boolean flag;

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

		@SerializedName("title")
		private String title;

		@SerializedName("description")
		private String description;

		@SerializedName("date")
		private String date;

		@SerializedName("image_th")
		private String imageTh;

		@SerializedName("album_items")
		private List<AlbumItem> albumItems;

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

		public List<AlbumItem> getAlbumItems(){
			return albumItems;
		}
	}

	/**
	 * One media item. type is "Image", "Video", "Youtube" or "Document". Serializable because
	 * items are passed to the viewers in an Intent or a Bundle.
	 */
	public static class AlbumItem implements Serializable {

		@SerializedName("type")
		private String type;

		@SerializedName("url")
		private String url;

		@SerializedName("url_thumb")
		private String urlThumb;

		@SerializedName("file_name")
		private String fileName;

		public String getType(){
			return type;
		}

		public String getUrl(){
			return url;
		}

		public String getUrlThumb(){
			return urlThumb;
		}

		public String getFileName(){
			return fileName;
		}
	}
}
