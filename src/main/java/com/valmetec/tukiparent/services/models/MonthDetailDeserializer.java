/*
 * Chooses the FeeModel subclass by the JSON type of VIEW.data: an array gives ListModelData and a
 * string gives StringModelData. Every other case, including a missing data key, an object, a
 * number or a boolean, returns null, so callers must handle a null FeeModel.
 */
package com.valmetec.tukiparent.services.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MonthDetailDeserializer implements JsonDeserializer<FeeModel> {
    @Override
    public FeeModel deserialize(JsonElement json, Type typeOfT,
                                              JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // The input must be an object that contains a VIEW object; this method does not check for
        // one before reading data.
        JsonElement jsonViewElement = jsonObject.get("VIEW");
        JsonElement jsonDataElement = jsonViewElement.getAsJsonObject().get("data");

        if (jsonDataElement != null) {
            if (jsonDataElement.isJsonArray()) {
                // The whole top-level object is passed on, not just VIEW, so the chosen subclass
                // is filled from the full reply.
                return context.deserialize(jsonObject, FeeModel.ListModelData.class);
            } else if (jsonDataElement.isJsonPrimitive() && jsonDataElement.getAsJsonPrimitive().isString()) {
               return context.deserialize(jsonObject, FeeModel.StringModelData.class);
            }
        }
        return null;
    }

}
