/*
 * Maps a comment-symbol JSON object onto a new CommentSymbol, taking ctype, the type inside the
 * nested comment object, and a lower-cased symbol id, and keeps the whole object text in data.
 */
package com.synotor.bluemango.data.db.adapter

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.synotor.bluemango.data.db.model.CommentSymbol
import java.lang.reflect.Type
import java.util.Locale

@Keep
class CommentSymbolTypeAdapter : JsonDeserializer<CommentSymbol> {
    override fun deserialize(
        json: JsonElement, typeOfT: Type, context: JsonDeserializationContext
    ): CommentSymbol {
        val jsonObject = json.asJsonObject
        val bean = CommentSymbol()
        bean.data = jsonObject.toString()
        // There is no JSON-null skip here, so a null ctype, comment or symbol_uuid makes its
        // getter throw.
        jsonObject.keySet().forEach { k ->
            val value = jsonObject[k]
            when (k) {
                "ctype" -> bean.ctype = value.asString
                "comment" -> {
                    bean.commentType = value.asJsonObject["type"].asString
                }

                "symbol_uuid" -> bean.uuid = value.asString.lowercase(Locale.ROOT)
            }
        }
        return bean
    }
}
