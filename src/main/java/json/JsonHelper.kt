package json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

/**
 * The app's one Gson holder. toJsonObject writes only the fields marked @Expose.
 */
object JsonHelper {
    private val gson = Gson()
    private val exposedGson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    @JvmStatic
    fun getInstance(): Gson = gson

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    @JvmStatic
    fun <T> parse(json: String?, type: Class<T>): T = fromJson(json, type)

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun toJsonObject(obj: Any): JSONObject = JSONObject(exposedGson.toJson(obj))
}
