/*
 * Reads the whole response body into a String; read failures propagate as IOException.
 */
package converter

import java.io.IOException

import retrofit2.Converter

import okhttp3.ResponseBody

class StringResponseConverter : Converter<ResponseBody, String> {
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): String {
        return value.string()
    }
}
