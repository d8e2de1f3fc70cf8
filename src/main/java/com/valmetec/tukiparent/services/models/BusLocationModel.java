/*
 * A reader reaches the bus number, latitude and longitude through getVIEW().getData(), all as
 * strings. FLAG and MESSAGE are mapped but have no getters, so callers cannot read them from this
 * class.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of a bus position. VIEW.data is a single object; empty coordinates mean the
 * position is unknown.
 */
public class BusLocationModel {

    @SerializedName("FLAG")
    @Expose
    private boolean flag;
    @SerializedName("MESSAGE")
    @Expose
    private String message;
    @SerializedName("VIEW")
    @Expose
    private VIEW view;

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        /**
         * Null when the reply lacks a data object, so check before reading the coordinates.
         */
        @SerializedName("data")
        @Expose
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {

            @SerializedName("bus_number")
            @Expose
            private String busNumber;
            /**
             * Kept as a string rather than a number, so an empty value survives parsing and the
             * caller must convert it.
             */
            @SerializedName("latitude")
            @Expose
            private String latitude;
            @SerializedName("longitude")
            @Expose
            private String longitude;

            public String getBusNumber() {
                return busNumber;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }
        }
    }
}
