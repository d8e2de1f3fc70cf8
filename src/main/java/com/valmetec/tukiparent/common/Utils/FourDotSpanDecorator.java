package com.valmetec.tukiparent.common.Utils;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Collection;

/**
 * Draws four dots side by side under each listed day, in the given colours from left to right.
 */
public class FourDotSpanDecorator extends TwoDotSpanDecorator {

    public FourDotSpanDecorator(Collection<CalendarDay> days, int[] colors) {
        super(days, colors, 4);
    }
}
