/*
 * Holds one leave application as a type-1 entry row, distinct from the type-0 DataItem date
 * headers of the same list.
 */
package com.valmetec.tukiparent.common.Utils;

import com.valmetec.tukiparent.services.models.LeaveModel;

/**
 * A leave application row of the leave list.
 */
public class GeneralItemLeave extends ListItem {

    private LeaveModel.Datum leave;

    public LeaveModel.Datum getLeave() {
        return leave;
    }

    public void setLeave(LeaveModel.Datum leave) {
        this.leave = leave;
    }

    @Override
    public int getType() {
        return 1;
    }
}
