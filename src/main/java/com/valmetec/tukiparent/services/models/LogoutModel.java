package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the logout reply (route mobile/student/logout). The app reads none of it: a
 * FLAG true reply is itself the answer.
 */
public class LogoutModel {

    @SerializedName("FLAG")
    @Expose
    private Boolean flag;

    @SerializedName("MESSAGE")
    @Expose
    private String message;
}
