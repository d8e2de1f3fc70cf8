/*
 * Wraps one notification record as an entry row of a day-grouped list; getType returns 1, telling
 * it apart from DataItem date headers, which return 0.
 */
package com.valmetec.tukiparent.common.Utils;

import com.valmetec.tukiparent.services.models.NotificationModel;

/**
 * A notification row of the notifications list.
 */
public class GeneralItem extends ListItem {

    private NotificationModel.VIEW.Datum notification;

    public NotificationModel.VIEW.Datum getNotification() {
        return notification;
    }

    public void setNotification(NotificationModel.VIEW.Datum notification) {
        this.notification = notification;
    }

    @Override
    public int getType() {
        return 1;
    }
}
