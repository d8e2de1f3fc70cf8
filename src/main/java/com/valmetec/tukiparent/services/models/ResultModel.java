package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of the exam list; each exam carries the URL of its mark sheet.
 */
public class ResultModel {

    @SerializedName("VIEW")
    private VIEW view;

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        @SerializedName("data")
        private List<Datum> data;

        public List<Datum> getData() {
            return data;
        }

        /**
         * One exam. Serializable so it can travel in a fragment's arguments.
         */
        public static class Datum implements Serializable {

            @SerializedName("name")
            private String name;

            @SerializedName("date")
            private String date;

            /**
             * Absolute URL of the mark sheet.
             */
            @SerializedName("report")
            private String report;

            public String getName() {
                return name;
            }

            public String getDate() {
                return date;
            }

            public String getReport() {
                return report;
            }
        }
    }
}
