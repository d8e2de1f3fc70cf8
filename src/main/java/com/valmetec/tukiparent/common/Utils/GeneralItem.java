package com.valmetec.tukiparent.common.Utils;

import com.valmetec.tukiparent.services.models.NotificationModel;

/**
 * A notification row of the notifications list.
 */
public class GeneralItem extends ListItem {

    private NotificationModel.VIEW.Datum loan;

    public NotificationModel.VIEW.Datum getLoan() {
        return loan;
    }

    public void setLoan(NotificationModel.VIEW.Datum loan) {
        this.loan = loan;
    }

    @Override
    public int getType() {
        return 1;
    }
}
