@file:JvmName("AkAccessKt")

package cn.calviria.core.access

import cn.calviria.core.events.CoreEventBus
import cn.calviria.core.storage.StorageFactory
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

private const val ACCESS_KEY = "ak.core.access"

/**
 * Storage is parsed again on every call, and hasCoreAccess pays the same cost. Content that fails
 * to parse is removed, so later calls return null without retrying the parse.
 */
fun getCurrentAccess(): AkAccess? {
    val storage = StorageFactory.getStorage()
    val str = storage.getString(ACCESS_KEY)
    if (str == null) return null
    if (str.isBlank()) return null
    try {
        val json = JSONObject(str)
        return AkAccess.fromJson(json)
    } catch (e: Exception) {
        // 存储内容无法解析时清除
        storage.remove(ACCESS_KEY)
        return null
    }
}

val currentAccess: AkAccess?
    @JvmName("currentAccess") get() = getCurrentAccess()

fun clearCurrentAccess() {
    StorageFactory.getStorage().remove(ACCESS_KEY)
}

fun setCurrentAccess(access: AkAccess) {
    StorageFactory.getStorage().putString(ACCESS_KEY, access.toJson().toString())
}


fun hasCoreAccess():Boolean{
    val access = getCurrentAccess()
    return access != null
}

/**
 * Storage is cleared before the logout event, so listeners already find no current access.
 */
fun logoutCoreAccess() {
    clearCurrentAccess()
    CoreEventBus.emitLogout()
}
