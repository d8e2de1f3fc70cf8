package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of one page of the student's notifications (route mobile/student/notice), newest
 * first.
 */
public class NotificationModel {

    @SerializedName("VIEW")
    @Expose
    private VIEW view;

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        @SerializedName("data")
        @Expose
        private List<Datum> data;

        /**
         * Absolute URL of the next page, or "" on the last page.
         */
        @SerializedName("next_page_url")
        @Expose
        private String nextPageUrl;

        /**
         * The notifications of this page. The list is sorted in place by the screen.
         */
        public List<Datum> getData() {
            return data;
        }

        /**
         * Never null: a missing or null URL reads as "" (no further page).
         */
        public String getNextPageUrl() {
            return nextPageUrl == null ? "" : nextPageUrl;
        }

        /**
         * One notification. equals and hashCode are Object's, so two notifications with the same
         * text stay two rows.
         */
        public static class Datum {

            @SerializedName("title")
            @Expose
            private String title;

            @SerializedName("message")
            @Expose
            private String message;

            /**
             * Type code; "3" is shown with a bell, the others with a calendar.
             */
            @SerializedName("type")
            @Expose
            private String type;

            /**
             * Label of the type, e.g. "Notice".
             */
            @SerializedName("type_name")
            @Expose
            private String typeName;

            /**
             * Text shown in the row's date slot.
             */
            @SerializedName("date_text")
            @Expose
            private String dateText;

            /**
             * "yyyy-MM-dd HH:mm:ss" as sent; the screen cuts it to the day.
             */
            @SerializedName("date")
            @Expose
            private String date;

            /**
             * Time part of the sent date, set by the screen.
             */
            private transient String time;

            /**
             * Day of the header the row is shown under, set by the screen.
             */
            private transient String headerDate;

            public String getTitle() {
                return title;
            }

            public String getMessage() {
                return message;
            }

            public String getType() {
                return type;
            }

            public String getTypeName() {
                return typeName;
            }

            public String getDateText() {
                return dateText;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setHeaderDate(String headerDate) {
                this.headerDate = headerDate;
            }
        }
    }
}
