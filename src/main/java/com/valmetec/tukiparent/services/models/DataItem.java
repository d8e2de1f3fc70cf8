/*
 * Gson fills this read-only record of one dated calendar entry: date, title, id, remark, an
 * all-day flag, and integer present, absent and leave counts. With no setters or constructor
 * arguments, its values come only from deserialization. A missing count reads as 0 and a missing
 * allDay as false. It is a different type from FeeModel.DataItem.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

public class DataItem {

	@SerializedName("date")
	private String date;

	@SerializedName("allDay")
	private boolean allDay;

	@SerializedName("leave")
	private int leave;

	@SerializedName("absent")
	private int absent;

	@SerializedName("remark")
	private String remark;

	@SerializedName("id")
	private String id;

	@SerializedName("present")
	private int present;

	@SerializedName("title")
	private String title;

	public String getDate(){
		return date;
	}

	public boolean isAllDay(){
		return allDay;
	}

	public int getLeave(){
		return leave;
	}

	public int getAbsent(){
		return absent;
	}

	public String getRemark(){
		return remark;
	}

	public String getId(){
		return id;
	}

	public int getPresent(){
		return present;
	}

	public String getTitle(){
		return title;
	}
}
