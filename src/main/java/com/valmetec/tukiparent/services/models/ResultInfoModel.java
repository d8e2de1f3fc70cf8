package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of one mark sheet: VIEW is the HTML page itself. A missing FLAG reads as false.
 */
public class ResultInfoModel {

    @SerializedName("FLAG")
    private boolean flag;

    @SerializedName("VIEW")
    private String view;

    public boolean isFLAG() {
        return flag;
    }

    public String getVIEW() {
        return view;
    }
}
