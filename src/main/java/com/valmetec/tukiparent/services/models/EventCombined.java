/*
 * Pairs a CalendarDay with an array of boolean flags for that day.
 */
package com.valmetec.tukiparent.services.models;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public class EventCombined {

    /**
     * The only constructor replaces this six-slot default. The array is stored, not copied, so
     * later writes by the caller or through getType() show up here.
     */
    public boolean[] type = new boolean[6];
    public CalendarDay day;

    public EventCombined(CalendarDay day,boolean[] type) {
        this.day = day;
        this.type=type;
    }

    public CalendarDay getDay() {
        return day;
    }

    public void setDay(CalendarDay day) {
        this.day = day;
    }

    public boolean[] getType() {
        return type;
    }

    public void setType(boolean[] type) {
        this.type = type;
    }
}
