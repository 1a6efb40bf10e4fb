/*
 * Stores values through the current pager's Kuikly shared-preferences module, prefixing every key
 * with dev- in core debug mode so debug and release data stay apart. Booleans and longs are saved
 * as strings and parsed back, ints use the module's int calls, and objects go through
 * caller-supplied string converters. An empty string stands for a missing value, which is why
 * remove writes one.
 */
package cn.calviria.core.storage.impls

import cn.calviria.core.AkCore
import cn.calviria.core.storage.AkCoreStorage

import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.module.SharedPreferencesModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONException
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

class DefaultStorage : AkCoreStorage {

    /**
     * The module is looked up on every call, so it follows whichever pager is current at that
     * moment.
     */
    private fun getSp(): SharedPreferencesModule {
        return PagerManager.getCurrentPager().acquireModule("KRSharedPreferencesModule")
    }

    private fun wrapKey(key: String): String {
        return if (AkCore.isCoreDebug) "dev-" + key else key
    }

    override fun putString(key: String, value: String) {
        getSp().setString(wrapKey(key), value)
    }

    override fun getString(key: String): String? {
        val value = getSp().getString(wrapKey(key))
        return if (value.isNotEmpty()) value else null
    }

    override fun remove(key: String) {
        getSp().setString(wrapKey(key), "")
    }

    override fun clearAll() {
        throw UnsupportedOperationException(
            "Kuikly SharedPreferencesModule 不支持全局clearAll，请手动批量remove指定key"
        )
    }

    override fun putBoolean(key: String, value: Boolean) {
        getSp().setString(wrapKey(key), value.toString())
    }

    override fun getBoolean(key: String, def: Boolean): Boolean {
        val str = getString(key) ?: return def
        // Only exact lowercase true or false parse; a stored TRUE or 1 returns def.
        return str.toBooleanStrictOrNull() ?: def
    }

    override fun putLong(key: String, value: Long) {
        getSp().setString(wrapKey(key), value.toString())
    }

    override fun getLong(key: String, def: Long): Long {
        val str = getString(key) ?: return def
        return str.toLongOrNull() ?: def
    }

    override fun putInt(key: String, value: Int) {
        getSp().setInt(wrapKey(key), value)
    }

    override fun getInt(key: String, def: Int): Int {
        return getSp().getInt(wrapKey(key)) ?: def
    }

    override fun <T> putObj(key: String, data: T, serialize: (T) -> String) {
        putString(key, serialize(data))
    }

    override fun <T> getObj(key: String, deserialize: (String) -> T): T? {
        val str = getString(key) ?: return null
        // Any exception from deserialize is swallowed and returned as null, the same as a missing
        // key.
        return try {
            deserialize(str)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * JSON objects bypass the string helpers, so the empty-to-null rule of getString does not
     * apply to them.
     */
    fun putJsonObject(key: String, obj: JSONObject?) {
        getSp().setObject(wrapKey(key), obj)
    }

    @Throws(JSONException::class)
    fun getJsonObject(key: String): JSONObject {
        return getSp().getObject(wrapKey(key))
    }
}
