/*
 * A Gson deserializer that reads the data member of the object it is given and returns a
 * FeeModel.DataDetailsList, so callers always get a list. It builds FeeModel.DataItem entries
 * (head and amount), not the top-level DataItem class. Items are appended through getDetails(),
 * which returns the live backing list.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

// Reads "data" as either a single item or a list of items
public class DataDetailsDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // The list starts empty and is returned in every branch, so callers never receive null
        // from this method.
        FeeModel.DataDetailsList dataDetailsList = new FeeModel.DataDetailsList();

        if (json.getAsJsonObject() == null) return dataDetailsList;

        JsonElement dataDetails = json.getAsJsonObject().get("data");
        JsonElement monthDetails = json.getAsJsonObject().get("months");

        // A missing, JSON null or primitive data leaves the list empty; data set to 5 or to a
        // string gives zero items.
        if (dataDetails != null && !dataDetails.isJsonNull() && !dataDetails.isJsonPrimitive()) {
            if (dataDetails.isJsonObject()) {
                // One object becomes a list of one item.
                FeeModel.DataItem dataItem = context.deserialize(dataDetails, FeeModel.DataItem.class);
                dataDetailsList.getDetails().add(dataItem);
            } else if (dataDetails.isJsonArray()) {
                // The anonymous TypeToken subclass keeps the generic List<FeeModel.DataItem> type,
                // which a plain class literal would lose to erasure.
                Type listType = new TypeToken<List<FeeModel.DataItem>>() {
                }.getType();
                dataDetailsList.getDetails().addAll((Collection<? extends FeeModel.DataItem>)
                        context.deserialize(dataDetails, listType));
            }
        }
        return dataDetailsList;
    }
}
