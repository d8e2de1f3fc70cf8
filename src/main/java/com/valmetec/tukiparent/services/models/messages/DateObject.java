package com.valmetec.tukiparent.services.models.messages;

/**
 * Header row of the chat list: the day the messages below it were sent.
 */
public class DateObject extends ListObject {

    private String date;

    /**
     * key is ignored; a date row is always a header.
     */
    @Override
    public int getType(String key) {
        return ListObject.TYPE_DATE;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
