/*
 * Persists a set of score symbols for one user and score as a Realm object, with each symbol kept
 * as a JSON-object string in a list. Every field is read and written through the realmGet/realmSet
 * method pairs, and the public properties delegate to those pairs. Construction gives the object a
 * random UUID key and empty defaults. toJSONArray then turns the stored strings back into JSON
 * objects.
 */
package com.synotor.bluemango.data.db.model

import io.realm.annotations.PrimaryKey
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.com_synotor_bluemango_data_db_model_ScoreSymbolRealmProxyInterface
import io.realm.internal.Keep
import io.realm.internal.RealmObjectProxy
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

@Keep
open class ScoreSymbol : RealmObject(), com_synotor_bluemango_data_db_model_ScoreSymbolRealmProxyInterface {
    override fun `realmGet$uuid`(): String = uuidField

    override fun `realmGet$userUuid`(): String = userUuidField

    override fun `realmGet$scoreUuid`(): String = scoreUuidField

    override fun `realmGet$mtime`(): String = mtimeField

    override fun `realmGet$symbolList`(): RealmList<String> = symbolListField

    override fun `realmSet$uuid`(uuid: String) {
        uuidField = uuid
    }

    override fun `realmSet$userUuid`(user_uuid: String) {
        userUuidField = user_uuid
    }

    override fun `realmSet$scoreUuid`(score_uuid: String) {
        scoreUuidField = score_uuid
    }

    override fun `realmSet$mtime`(mtime: String) {
        mtimeField = mtime
    }

    override fun `realmSet$symbolList`(symbol_list: RealmList<String>) {
        symbolListField = symbol_list
    }

    /**
     * Primary key of the stored object; init gives every new instance a fresh random UUID unless
     * the caller overwrites it.
     */
    @PrimaryKey
    private var uuidField: String = ""

    private var userUuidField: String = ""

    private var scoreUuidField: String = ""

    private var mtimeField: String = ""

    private var symbolListField: RealmList<String> = RealmList()

    init {
        // Realm proxy subclasses need their object context injected first
        if (this is RealmObjectProxy) {
            `realm$injectObjectContext`()
        }
        // Defaults go through the realmSet methods, not the backing fields, so a subclass that
        // overrides those methods also receives them.
        `realmSet$uuid`(UUID.randomUUID().toString())
        `realmSet$userUuid`("")
        `realmSet$scoreUuid`("")
        `realmSet$mtime`("")
        `realmSet$symbolList`(RealmList())
    }

    /**
     * Each property forwards to its realmGet/realmSet pair, so reads and writes always take the
     * same overridable path as init.
     */
    var uuid: String
        get() = `realmGet$uuid`()
        set(uuid) = `realmSet$uuid`(uuid)

    var userUuid: String
        get() = `realmGet$userUuid`()
        set(user_uuid) = `realmSet$userUuid`(user_uuid)

    var scoreUuid: String
        get() = `realmGet$scoreUuid`()
        set(score_uuid) = `realmSet$scoreUuid`(score_uuid)

    var mtime: String
        get() = `realmGet$mtime`()
        set(mtime) = `realmSet$mtime`(mtime)

    var symbolList: RealmList<String>
        get() = `realmGet$symbolList`()
        set(symbol_list) = `realmSet$symbolList`(symbol_list)

    /**
     * Each list entry must parse as a JSON object: an entry such as "[1]" or "abc" makes
     * JSONObject throw JSONException, which leaves this method. An empty list yields an empty
     * array.
     */
    @Throws(JSONException::class)
    fun toJSONArray(): JSONArray {
        return JSONArray().also { jsonArray ->
            `realmGet$symbolList`()?.forEach {
                jsonArray.put(JSONObject(it))
            }

        }
    }
}
