package com.valmetec.tukiparent.common.Utils;

/**
 * A row of a list grouped by day: a date header (DataItem, type 0) or an entry (type 1).
 */
public abstract class ListItem {

    /**
     * @return The view type of this row: 0 for a date header, 1 for an entry.
     */
    public abstract int getType();
}
