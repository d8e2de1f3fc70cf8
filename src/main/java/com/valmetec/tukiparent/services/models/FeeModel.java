/*
 * Maps a fee reply with Gson: FLAG, MESSAGE and a VIEW holding data, a list of head-and-amount
 * items, and months, which maps only the keys 3 and 5. VIEW extends FeeModel, so it also carries
 * its own FLAG, MESSAGE and nested VIEW fields. DataDetailsDeserializer returns DataDetailsList.
 * The four subclasses at the end let MonthDetailDeserializer read data or months as a list or a
 * string.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeeModel implements Serializable {

    @SerializedName("FLAG")
    private boolean flag;

    @SerializedName("MESSAGE")
    private String message;

    @SerializedName("VIEW")
    private VIEW view;

    public void setMESSAGE(String message) {
        this.message = message;
    }

    public String getMESSAGE() {
        return message;
    }

    public void setFLAG(boolean flag) {
        this.flag = flag;
    }

    public boolean isFLAG() {
        return flag;
    }

    public void setVIEW(VIEW view) {
        this.view = view;
    }

    public VIEW getVIEW() {
        return view;
    }

    /**
     * Non-static, so each VIEW holds a reference to an outer FeeModel; Java serialization writes
     * that outer object too, which works because FeeModel is Serializable.
     */
    public class VIEW extends FeeModel implements Serializable {

        @SerializedName("data")
        private List<DataItem> data;

        @SerializedName("months")
        private Months months;

        public HashMap<String, String> map = new HashMap<>();

        public void setMonths(Months months) {
            this.months = months;
        }

        public Months getMonths() {
            return months;
        }

        public void setData(List<DataItem> data) {
            this.data = data;
        }

        public List<DataItem> getData() {
            return data;
        }

        public HashMap<String, String> getMap() {
            return map;
        }

        public void setMap(HashMap<String, String> map) {
            this.map = map;
        }
    }

    /**
     * Maps only the JSON keys 3 and 5; Gson drops any other month key in the reply.
     */
    public class Months implements Serializable {

            @SerializedName("3")
            private String jsonMember3;

            @SerializedName("5")
            private String jsonMember5;

            public void setJsonMember3(String jsonMember3){
                this.jsonMember3 = jsonMember3;
            }

            public String getJsonMember3(){
                return jsonMember3;
            }

            public void setJsonMember5(String jsonMember5){
                this.jsonMember5 = jsonMember5;
            }

            public String getJsonMember5(){
                return jsonMember5;
            }
    }

    public static class DataItem implements Serializable{

        @SerializedName("head")
        private String head;

        /**
         * An int, so a fractional or non-numeric amount in the reply makes Gson throw, while a
         * value such as 1200 or the string 1200 is read.
         */
        @SerializedName("amount")
        private int amount;

        public void setHead(String head) {
            this.head = head;
        }

        public String getHead() {
            return head;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }


    /**
     * getDetails() returns the backing list itself and never null; adding to it changes this
     * object.
     */
    public static class DataDetailsList {
        ArrayList<DataItem> dataItems = new ArrayList<>();
        public ArrayList<DataItem> getDetails() {
            return dataItems;
        }
    }


    /**
     * Follows the same pattern as DataDetailsList, holding Months entries.
     */
    public static class MonthDetailsList {
        ArrayList<Months> dataItems = new ArrayList<>();
        public ArrayList<Months> getDetails() {
            return dataItems;
        }
    }


    /**
     * Each of these subclasses maps months or data with another JSON shape. They extend FeeModel,
     * not VIEW, since Gson refuses a class that maps one JSON name twice.
     * MonthDetailDeserializer uses ListModelData and StringModelData.
     */
    public class ListModelMonth extends FeeModel {
        @SerializedName("months")
        List<String> months;
    }


    public class StringModelMonth extends FeeModel {
        @SerializedName("months")
        String months;
    }

    public class ListModelData extends FeeModel {
        @SerializedName("data")
        List<String> data;
    }

    public class StringModelData extends FeeModel {
        @SerializedName("data")
        String data;

        /**
         * Gson can still build instances without this constructor, so data is set only when the
         * JSON has the key.
         */
        public StringModelData(String data) {
            this.data = data;
        }
    }


}
