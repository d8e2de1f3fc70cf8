package com.valmetec.tukiparent.common.Utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Draws two dots side by side under each listed day, in the given colours from left to right
 * (ThreeDotSpanDecorator and FourDotSpanDecorator draw more). The days are copied into a HashSet,
 * so shouldDecorate is a constant-time lookup.
 */
public class TwoDotSpanDecorator implements DayViewDecorator {

    private static final float RADIUS = 5;

    private final HashSet<CalendarDay> days;
    private final int[] colors;
    private final int dots;

    public TwoDotSpanDecorator(Collection<CalendarDay> days, int[] colors) {
        this(days, colors, 2);
    }

    TwoDotSpanDecorator(Collection<CalendarDay> days, int[] colors, int dots) {
        this.days = new HashSet<>(days);
        this.colors = colors;
        this.dots = dots;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotsSpan(colors, dots));
    }

    /**
     * Like the library's DotSpan (centre at the middle of the line, one radius below its bottom),
     * but with the dots spread three radii apart around that centre.
     */
    private static class DotsSpan implements LineBackgroundSpan {

        private final int[] colors;
        private final int dots;

        DotsSpan(int[] colors, int dots) {
            this.colors = colors;
            this.dots = dots;
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                                   int bottom, CharSequence text, int start, int end, int lineNumber) {
            int oldColor = paint.getColor();
            float centre = (left + right) / 2f;
            float gap = RADIUS * 3;
            for (int i = 0; i < dots; i++) {
                paint.setColor(colors[i]);
                canvas.drawCircle(centre + (i - (dots - 1) / 2f) * gap, bottom + RADIUS, RADIUS, paint);
            }
            paint.setColor(oldColor);
        }
    }
}
