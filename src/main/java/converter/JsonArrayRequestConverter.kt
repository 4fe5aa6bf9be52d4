/*
 * Turns a JSONArray into its compact text and wraps it as a request body typed application/json,
 * which OkHttp encodes as UTF-8.
 */
package converter

import org.json.JSONArray

import retrofit2.Converter

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Serializes a JSONArray into a JSON request body.
 */
class JsonArrayRequestConverter : Converter<JSONArray, RequestBody> {
    override fun convert(value: JSONArray): RequestBody {
        return value.toString().toRequestBody("application/json".toMediaType())
    }
}
