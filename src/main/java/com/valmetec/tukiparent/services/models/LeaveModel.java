package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of one page of leave applications, and of the reply to a new application. A
 * missing FLAG reads as false.
 */
public class LeaveModel {

    @SerializedName("FLAG")
    private boolean flag;

    @SerializedName("VIEW")
    private VIEW view;

    public boolean getFLAG() {
        return flag;
    }

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        @SerializedName("data")
        private List<Datum> data;

        /**
         * Absolute URL of the next page, or "" on the last page.
         */
        @SerializedName("next_page")
        private String nextPage;

        public List<Datum> getData() {
            return data;
        }

        /**
         * Never null: a missing or null next page reads as "", which means no more pages.
         */
        public String getNextPage() {
            return nextPage == null ? "" : nextPage;
        }
    }

    /**
     * One leave application. status is 0 rejected, 1 accepted, 2 pending.
     */
    public static class Datum {

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        /**
         * The date the application was made, yyyy-MM-dd.
         */
        @SerializedName("date")
        private String date;

        @SerializedName("status")
        private int status;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getDate() {
            return date;
        }

        public int getStatus() {
            return status;
        }
    }
}
