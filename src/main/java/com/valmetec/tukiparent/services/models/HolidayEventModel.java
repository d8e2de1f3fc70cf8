package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson mapping of one month of the academic calendar. Serializable, with its parts, so it can be
 * put in a fragment's arguments.
 */
public class HolidayEventModel implements Serializable {

    @SerializedName("FLAG")
    private boolean flag;

    @SerializedName("MESSAGE")
    private String message;

    @SerializedName("VIEW")
    private VIEW view;

    public boolean isFLAG() {
        return flag;
    }

    public String getMESSAGE() {
        return message;
    }

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW implements Serializable {

        @SerializedName("date")
        private List<DateItem> date;

        public List<DateItem> getDate() {
            return date;
        }

        /**
         * One calendar item, from and to (yyyy-MM-dd) inclusive. type is "holiday", "sports" or
         * "program".
         */
        public static class DateItem implements Serializable {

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
}
