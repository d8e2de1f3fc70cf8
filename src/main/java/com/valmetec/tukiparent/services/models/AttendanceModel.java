package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of one month of attendance: the month's counts against the session totals, the
 * day records and the month's events. FLAG is read by AttendanceInfoManager before mapping.
 */
public class AttendanceModel {

    @SerializedName("VIEW")
    private VIEW view;

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        @SerializedName("present")
        private int present;

        @SerializedName("total_presents")
        private int totalPresents;

        @SerializedName("absent")
        private int absent;

        @SerializedName("total_absents")
        private int totalAbsents;

        @SerializedName("leave")
        private int leave;

        @SerializedName("total_leaves")
        private int totalLeaves;

        @SerializedName("data")
        private List<DataItem> data;

        @SerializedName("events")
        private List<EventsItem> events;

        public int getPresent() {
            return present;
        }

        public int getTotalPresents() {
            return totalPresents;
        }

        public int getAbsent() {
            return absent;
        }

        public int getTotalAbsents() {
            return totalAbsents;
        }

        public int getLeave() {
            return leave;
        }

        public int getTotalLeaves() {
            return totalLeaves;
        }

        public List<DataItem> getData() {
            return data;
        }

        public List<EventsItem> getEvents() {
            return events;
        }
    }

    /**
     * One day's attendance. title is "present", "absent" or "leave"; the matching int is 1.
     * Serializable so it can travel in the details dialog's arguments.
     */
    public static class DataItem implements Serializable {

        @SerializedName("id")
        private String id;

        @SerializedName("title")
        private String title;

        /**
         * yyyy-MM-dd.
         */
        @SerializedName("date")
        private String date;

        @SerializedName("present")
        private int present;

        @SerializedName("absent")
        private int absent;

        @SerializedName("leave")
        private int leave;

        /**
         * "" when the day has no remark.
         */
        @SerializedName("remark")
        private String remark;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public int getPresent() {
            return present;
        }

        public int getAbsent() {
            return absent;
        }

        public int getLeave() {
            return leave;
        }

        public String getRemark() {
            return remark;
        }
    }

    /**
     * One school event of the month, from and to (yyyy-MM-dd) inclusive. type is "holiday",
     * "sports" or "program".
     */
    public static class EventsItem implements Serializable {

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        @SerializedName("type")
        private String type;

        @SerializedName("from")
        private String from;

        @SerializedName("to")
        private String to;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }
}
