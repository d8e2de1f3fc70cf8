package com.valmetec.tukiparent.services.models.messages;

import com.valmetec.tukiparent.services.models.MessageModel;

public class ChatModelObject extends ListObject {

    private MessageModel.DataItem dataItem;

    /**
     * regKey is ignored, and the side depends only on the item's type. A null dataItem or null
     * type throws NullPointerException.
     */
    @Override
    public int getType(String regKey) {
        // Messages of type "0" are shown on the left, all others on the right
        if (this.dataItem.getType().equalsIgnoreCase("0")) {
            return ListObject.TYPE_GENERAL_LEFT;
        }
        return ListObject.TYPE_GENERAL_RIGHT;
    }

    public MessageModel.DataItem getDataItem() {
        return dataItem;
    }

    public void setDataItem(MessageModel.DataItem dataItem) {
        this.dataItem = dataItem;
    }
}
