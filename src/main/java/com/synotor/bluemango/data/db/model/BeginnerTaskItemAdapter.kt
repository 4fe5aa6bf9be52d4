/*
 * Deserializes a BeginnerTaskItem from a Gson JSON object by walking its keys and copying the ones
 * it recognizes into the matching fields. Localized-text sub-objects are stored back as JSON
 * strings for the model's getters to parse later. The whole input is also kept in originalJson.
 * This adapter never sets uuid or userUuid.
 */
package com.synotor.bluemango.data.db.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import json.asIntOrDefault as optInt
import json.asStringOrDefault as optString
import app.logging.Logger
import java.lang.reflect.Type

class BeginnerTaskItemAdapter : JsonDeserializer<BeginnerTaskItem> {
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): BeginnerTaskItem {

        val beginnerTaskItem = BeginnerTaskItem();


        // Gson throws if the element is not a JSON object, so arrays or primitives abort
        // deserialization.
        val jsonObj: JsonObject = json.asJsonObject;
        Logger.log("beginner task item json = $jsonObj");

        // Unrecognized keys are ignored, and absent keys leave the model's defaults in place.
        jsonObj.keySet().iterator().forEach {
            val currJsonItem = jsonObj.get(it);
            when (it) {
                "type" -> beginnerTaskItem.type = currJsonItem.optString();
                "status" -> beginnerTaskItem.status = currJsonItem.optString();
                "progress" -> beginnerTaskItem.progress = currJsonItem.optInt();
                "total_progress_value" -> beginnerTaskItem.totalProgressValue = currJsonItem.optInt();
                "img_url" -> beginnerTaskItem.imgUrl = currJsonItem.optString();
                "practice_video_url" -> beginnerTaskItem.practiceVideoUrl = currJsonItem.optString();
                "desc_ML" -> beginnerTaskItem.descML = currJsonItem.asJsonObject.toString();
                "button_created_ML" -> beginnerTaskItem.buttonCreatedML =
                    currJsonItem.asJsonObject.toString();
                "button_to_be_collected_ML" -> beginnerTaskItem.buttonToBeCollectedML =
                    currJsonItem.asJsonObject.toString();
                "button_collected_ML" -> beginnerTaskItem.buttonCollectedML =
                    currJsonItem.asJsonObject.toString();
            }
        };

        // Keeps the full input text, including keys the loop ignored.
        beginnerTaskItem.originalJson = json.toString();

        return beginnerTaskItem;
    }
}
