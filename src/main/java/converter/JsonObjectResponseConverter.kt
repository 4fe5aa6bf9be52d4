package converter

import org.json.JSONObject

import retrofit2.Converter

import app.logging.Logger

import okhttp3.ResponseBody

/**
 * Parses a response body into a JSONObject, falling back to an empty object on failure.
 */
class JsonObjectResponseConverter : Converter<ResponseBody, JSONObject> {
    override fun convert(value: ResponseBody): JSONObject {
        // Any failure, such as an unreadable body, malformed JSON or a top-level array, is logged
        // and gives an empty object instead of throwing.
        return runCatching {
            JSONObject(value.string())
        }.getOrElse {
            Logger.instance.log("json object response convert error = ${it}")
            JSONObject()
        }
    }
}
