package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of one page of the bill list. A missing FLAG reads as false. FeedbackModel reuses
 * VIEW for its own reply.
 */
public class BillsModel {

    @SerializedName("FLAG")
    @Expose
    private boolean flag;
    @SerializedName("MESSAGE")
    @Expose
    private String message;
    @SerializedName("VIEW")
    @Expose
    private VIEW view;

    public boolean getFLAG() {
        return flag;
    }

    public VIEW getVIEW() {
        return view;
    }

    public static class VIEW {

        @SerializedName("data")
        @Expose
        private List<Datum> data;
        /**
         * The absolute URL of the next page, or "" on the last page.
         */
        @SerializedName("next_page_url")
        @Expose
        private String nextPageUrl;

        public List<Datum> getData() {
            return data;
        }

        public String getNextPageUrl() {
            return nextPageUrl;
        }

        /**
         * One bill of the list. url is the address of its details.
         */
        public static class Datum {

            @SerializedName("bill_no")
            @Expose
            private String billNo;
            @SerializedName("total_amount")
            @Expose
            private String totalAmount;
            @SerializedName("bill_date")
            @Expose
            private String billDate;
            @SerializedName("url")
            @Expose
            private String url;

            public String getBillNo() {
                return billNo;
            }

            public String getTotalAmount() {
                return totalAmount;
            }

            public String getBillDate() {
                return billDate;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
