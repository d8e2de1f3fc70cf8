/*
 * Maps an add-account reply with Gson. Its top level holds FLAG, MESSAGE, CLIENT_CODE and APP_KEY,
 * and its VIEW wraps a data object with registration id, name, image paths, level, batch, program,
 * app key and client code. The JSON keys in @SerializedName, not the Java names, have to match the
 * reply. Getters and setters only read and write single fields and do no checking.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

public class AddAccountModel{

	/**
	 * A primitive boolean, so a reply that lacks FLAG reads as false.
	 */
	@SerializedName("FLAG")
	private boolean flag;

	@SerializedName("MESSAGE")
	private String message;

	/**
	 * Stays null when the reply has no CLIENT_CODE key.
	 */
	@SerializedName("CLIENT_CODE")
	private String clientCode;

	@SerializedName("APP_KEY")
	private String appKey;

	@SerializedName("VIEW")
	private VIEW view;

	public void setMESSAGE(String message){
		this.message = message;
	}

	public String getMESSAGE(){
		return message;
	}

	public void setCLIENTCODE(String clientCode){
		this.clientCode = clientCode;
	}

	public String getCLIENTCODE(){
		return clientCode;
	}

	public void setFLAG(boolean flag){
		this.flag = flag;
	}

	public boolean isFLAG(){
		return flag;
	}

	public void setVIEW(VIEW view){
		this.view = view;
	}

	public VIEW getVIEW(){
		return view;
	}

	public void setAPPKEY(String appKey){
		this.appKey = appKey;
	}

	public String getAPPKEY(){
		return appKey;
	}

	/**
	 * Keys here are lower case or snake case, unlike the upper-case top level. appKey and
	 * client_code are separate fields from APP_KEY and CLIENT_CODE, and Gson fills each one only
	 * from its own key.
	 */
	public class Data {

		@SerializedName("appKey")
		private String appKey;

		@SerializedName("regid")
		private String regid;

		@SerializedName("name")
		private String name;

		@SerializedName("image")
		private String image;

		/**
		 * Kept apart from image: image_th is its own key and is stored as plain text.
		 */
		@SerializedName("image_th")
		private String imageTh;

		@SerializedName("level")
		private String level;

		@SerializedName("batch")
		private String batch;

		@SerializedName("program")
		private String program;

		@SerializedName("client_code")
		private String clientCode;

		public void setImage(String image){
			this.image = image;
		}

		public String getImage(){
			return image;
		}

		public void setLevel(String level){
			this.level = level;
		}

		public String getLevel(){
			return level;
		}

		public void setName(String name){
			this.name = name;
		}

		public String getName(){
			return name;
		}

		public void setBatch(String batch){
			this.batch = batch;
		}

		public String getBatch(){
			return batch;
		}

		public void setRegid(String regid){
			this.regid = regid;
		}

		public String getRegid(){
			return regid;
		}

		public void setAppKey(String appKey){
			this.appKey = appKey;
		}

		public String getAppKey(){
			return appKey;
		}

		public void setImageTh(String imageTh){
			this.imageTh = imageTh;
		}

		public String getImageTh(){
			return imageTh;
		}

		public void setProgram(String program){
			this.program = program;
		}

		public String getProgram(){
			return program;
		}

		public void setClientCode(String clientCode){
			this.clientCode = clientCode;
		}

		public String getClientCode(){
			return clientCode;
		}
	}

	/**
	 * A non-static inner class with a single key, data; when the reply's VIEW has no data,
	 * getData() returns null.
	 */
	public class VIEW {

		@SerializedName("data")
		private Data data;

		public void setData(Data data){
			this.data = data;
		}

		public Data getData(){
			return data;
		}
	}
}
