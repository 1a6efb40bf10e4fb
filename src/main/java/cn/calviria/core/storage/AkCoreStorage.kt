/*
 * Declares a string-keyed store. The typed primitive getters take a fallback def, while getString
 * and getObj return nullable values. Objects are turned to and from strings by functions the
 * caller supplies.
 */
package cn.calviria.core.storage

/**
 * 核心库键值存储接口。
 */
interface AkCoreStorage {
    fun putString(key: String, value: String)
    fun getString(key: String): String?
    fun remove(key: String)
    fun clearAll()
    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, def: Boolean): Boolean
    fun putLong(key: String, value: Long)
    fun getLong(key: String, def: Long): Long
    fun putInt(key: String, value: Int)
    fun getInt(key: String, def: Int): Int
    fun <T> putObj(key: String, data: T, serialize: (T) -> String)
    fun <T> getObj(key: String, deserialize: (String) -> T): T?
}
