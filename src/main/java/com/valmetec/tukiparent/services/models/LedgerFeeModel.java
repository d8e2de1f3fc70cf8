package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson mapping of the fee ledger: one entry per debit ("dr") or credit ("cr") line.
 */
public class LedgerFeeModel {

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

        @SerializedName("data")
        @Expose
        private List<DataItem> data;

        public List<DataItem> getData() {
            return data;
        }
    }

    /**
     * amount is kept as the JSON text; drCr is "dr" or "cr".
     */
    public static class DataItem {

        @SerializedName("ledger")
        @Expose
        private String ledger;
        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("dr_cr")
        @Expose
        private String drCr;
        @SerializedName("month")
        @Expose
        private String month;

        public String getLedger() {
            return ledger;
        }

        public String getAmount() {
            return amount;
        }

        public String getDrCr() {
            return drCr;
        }

        public String getMonth() {
            return month;
        }
    }
}
