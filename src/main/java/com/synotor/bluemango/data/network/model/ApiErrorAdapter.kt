/*
 * Reads a Gson tree shaped like {"error": {...}} into an ApiError. It copies the known keys from
 * the inner object and keeps that object's JSON text. errorCode is left for callers to set.
 */
package com.synotor.bluemango.data.network.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ApiErrorAdapter : JsonDeserializer<ApiError> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ApiError {
        val apiError = ApiError()
        // A missing "error" key gives null here, so an ApiError with all defaults is returned. A
        // top-level value that is not an object throws.
        val error = json.asJsonObject.getAsJsonObject("error")
        error?.let {
            it.entrySet().forEach { entry ->
                when (entry.key) {
                    "code" -> {
                        apiError.code = entry.value.asInt
                    }

                    "name" -> {
                        apiError.name = entry.value.asString
                    }

                    "message" -> {
                        apiError.message = entry.value.asString
                    }

                    "warning_content",
                        -> {
                        // This expects an object here. A primitive or array under this key throws
                        // out of deserialize.
                        apiError.warningContent = entry.value.asJsonObject.toString()
                    }
                }
            }

            apiError.errorJson = it.toString()
        }
        return apiError
    }
}
