package com.valmetec.tukiparent.common.Utils;

/**
 * Implemented by a screen whose calendar can be redrawn on request.
 */
public interface OnCalendarUpdate {

    void updateCalendar();
}
