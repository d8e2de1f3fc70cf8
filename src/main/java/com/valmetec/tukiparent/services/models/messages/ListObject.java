package com.valmetec.tukiparent.services.models.messages;

/**
 * Base type for chat list rows. The constants are view type ids and must stay distinct.
 */
public abstract class ListObject {

    public static final int TYPE_DATE = 0;

    public static final int TYPE_GENERAL_RIGHT = 1;

    public static final int TYPE_GENERAL_LEFT = 2;

    /**
     * @return The view type associated with this object.
     */
    public abstract int getType(String key);

}
