/*
 * Writes a JSONObject's compact text as a UTF-8 request body typed application/json, mirroring the
 * JSONArray converter.
 */
package converter

import org.json.JSONObject

import retrofit2.Converter

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Serializes a JSONObject into a JSON request body.
 */
class JsonObjectRequestConverter : Converter<JSONObject, RequestBody> {
    override fun convert(value: JSONObject): RequestBody {
        return value.toString().toRequestBody("application/json".toMediaType())
    }
}
