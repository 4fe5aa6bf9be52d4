/*
 * Retrofit picks converters from this factory by exact declared type. JSONObject and JSONArray
 * request bodies, and JSONObject and String response bodies, get the hand-written converters,
 * which are created once and reused for every call. Any other type goes to one shared Gson
 * factory.
 */
package converter

import java.lang.reflect.Type

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Handles org.json bodies and plain string responses; everything else goes to Gson.
 */
class JsonConverterFactory : Converter.Factory() {

    private val objectResponseConverter = JsonObjectResponseConverter()
    private val objectRequestConverter = JsonObjectRequestConverter()
    private val arrayRequestConverter = JsonArrayRequestConverter()
    private val stringResponseConverter = StringResponseConverter()

    // Fallback for all other types
    private val gsonFactory: GsonConverterFactory = GsonConverterFactory.create()

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {

        // Equality with the Class object matches only the exact type, so subclasses and generic
        // types fall through to Gson.
        if (type == JSONObject::class.java) {
            return objectRequestConverter
        }

        if (type == JSONArray::class.java) {
            return arrayRequestConverter
        }

        return gsonFactory.requestBodyConverter(
            type,
            parameterAnnotations,
            methodAnnotations,
            retrofit
        )
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        if (type == JSONObject::class.java) {
            return objectResponseConverter
        }

        // JSONArray responses are not matched here and go to Gson, unlike JSONArray request
        // bodies.
        if (type == String::class.java) {
            return stringResponseConverter
        }

        return gsonFactory.responseBodyConverter(type, annotations, retrofit)
    }

}
