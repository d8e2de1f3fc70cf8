/*
 * Maps a feedback reply with Gson; its VIEW reuses BillsModel.VIEW. FLAG is a boxed Boolean, so it
 * is null rather than false when the key is missing, and unboxing it without a check throws.
 * @Expose on every field matters only when the Gson instance excludes fields without that
 * annotation.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedbackModel {

    @SerializedName("FLAG")
    @Expose
    private Boolean flag;
    @SerializedName("MESSAGE")
    @Expose
    private String message;
    @SerializedName("VIEW")
    @Expose
    private BillsModel.VIEW view;

    public String getmESSAGE() {
        return message;
    }

    public void setmESSAGE(String message) {
        this.message = message;
    }

    public Boolean getfLAG() {
        return flag;
    }

    public void setfLAG(Boolean flag) {
        this.flag = flag;
    }

    public BillsModel.VIEW getvIEW() {
        return view;
    }

    public void setvIEW(BillsModel.VIEW view) {
        this.view = view;
    }
}
