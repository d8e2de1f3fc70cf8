/*
 * Wraps one homework record as an entry row; type 1 separates it from the type-0 DataItem date
 * headers in the same grouped list.
 */
package com.valmetec.tukiparent.common.Utils;

import com.valmetec.tukiparent.services.models.HomeworkModel;

/**
 * A homework row of the homework list.
 */
public class GeneralItemHomework extends ListItem {

    private HomeworkModel.VIEW.Datum homework;

    public HomeworkModel.VIEW.Datum getHomework() {
        return homework;
    }

    public void setHomework(HomeworkModel.VIEW.Datum homework) {
        this.homework = homework;
    }

    @Override
    public int getType() {
        return 1;
    }
}
