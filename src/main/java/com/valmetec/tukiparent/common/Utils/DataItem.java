package com.valmetec.tukiparent.common.Utils;

/**
 * The date header row of a grouped list; date is the day, "yyyy-MM-dd".
 */
public class DataItem extends ListItem {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getType() {
        return 0;
    }
}
