package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body of a leave application: type "1", the reason and the chosen dates
 * (year-month-day).
 */
public class AddLeaveModel {

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("dates")
    @Expose
    private List<String> dates;

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }
}
