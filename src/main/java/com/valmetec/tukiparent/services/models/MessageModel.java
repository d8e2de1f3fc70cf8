package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of the conversation with the school, newest message first. FLAG is read by the
 * manager before this mapping.
 */
public class MessageModel {

	@SerializedName("VIEW")
	private VIEW view;

	public VIEW getVIEW(){
		return view;
	}

	public static class VIEW {

		@SerializedName("data")
		private List<DataItem> data;

		public List<DataItem> getData(){
			return data;
		}
	}

	/**
	 * One message. type "0" is a message from the school, any other type one the parent sent.
	 */
	public static class DataItem {

		@SerializedName("message")
		private String message;

		/**
		 * Name of the sender.
		 */
		@SerializedName("user")
		private String user;

		/**
		 * "yyyy-MM-dd HH:mm".
		 */
		@SerializedName("date")
		private String date;

		@SerializedName("type")
		private String type;

		public String getMessage(){
			return message;
		}

		public String getUser(){
			return user;
		}

		public String getDate(){
			return date;
		}

		public String getType(){
			return type;
		}
	}
}
