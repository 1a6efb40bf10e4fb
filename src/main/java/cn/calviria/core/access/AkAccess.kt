/*
 * Models an authenticated session (token, expiry, user, employee, enterprise and role codes) and
 * converts it to and from JSON. The top-level functions persist one session as a JSON string under
 * a single storage key. setCurrentAccess writes toJson output, and getCurrentAccess parses it back
 * with fromJson on every call, with no caching. The accessors currentAccess and hasCoreAccess both
 * go through getCurrentAccess. fromJson fills missing fields with defaults instead of failing, so
 * a partial payload still yields an object.
 */
package cn.calviria.core.access

import cn.calviria.core.events.CoreEventBus
import cn.calviria.core.storage.StorageFactory
import cn.calviria.core.utils.optStringOrNull
import com.tencent.kuikly.core.nvi.serialization.json.JSONArray
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

class AkAccess(
    val user:JSONObject,
    val emp:AkCoreEmployee?,
    val etp:AkCoreEtp?,
    val token:String,
    val expires:Long,
    val type: AkAccessClaimType,
    val extData:JSONObject?,
    val scope: String?,
    val accessVersion: Int,
    val roles: AkRoleGroup?,
){
    /**
     * 将AkAccess对象转换为JSONObject
     * @return 包含所有字段的JSONObject
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            // 基础访问信息
            put("token", token)
            put("expires", expires)
            // Null optional fields are left out as keys rather than written as null, so fromJson
            // finds them absent on the way back.
            scope?.let { put("scope", it) } // 只有scope不为null时才输出
            put("access_version", accessVersion)
            // Stored by enum name; fromJson matches it case-insensitively and falls back to App
            // when it is missing or unknown.
            put("type", type.name) // 枚举转换为字符串

            // 用户信息（必填）
            put("user", user)
            extData?.let { put("extData", extData) } // 只有extData不为null时才输出

            // 员工信息（可选）
            emp?.let { employee ->
                put("emp", JSONObject().apply {
                    put("id", employee.id)
                    put("name", employee.name)
                    put("job_id", employee.jobId)

                    // tel字段：只有不为null时才输出
                    employee.tel?.let { put("tel", it) }

                    // roles字段：只有不为null时才输出
                    employee.roles?.let { rolesList ->
                        val rolesArray = JSONArray().apply {
                            // fromJson turns an empty or all-blank role list into null, so an
                            // empty list and null round-trip alike as no "roles" key.
                            rolesList.forEach { role ->
                                put(role)
                            }
                        }
                        put("roles", rolesArray)
                    }
                })
            }

            // 组织信息（可选）
            etp?.let { organization ->
                put("etp", JSONObject().apply {
                    put("id", organization.id)
                    put("name", organization.name)
                })
            }

            // 角色权限信息（可选）
            roles?.let { roleGroup ->
                // codes字段：只有不为null时才输出
                roleGroup.codes?.let { codesList ->
                    val rolesArray = JSONArray().apply {
                        codesList.forEach { roleCode ->
                            put(roleCode)
                        }
                    }
                    // Role group codes go under the top-level "roles" key that fromJson reads.
                    // When codes is null no key is written, so AkRoleGroup(null) reloads as roles
                    // = null.
                    put("roles", rolesArray)
                }
            }
        }
    }

    /**
     * 判断是否为客户登录
     * @return true表示是客户登录，false表示不是
     */
    fun isCustomerLogin(): Boolean {
        // Every Customer constant is listed here and every Admin constant in isAdminLogin, so App
        // is neither. A newly added constant falls into else and returns false until it is listed.
        return when (type) {
            AkAccessClaimType.CustomerAccount,
            AkAccessClaimType.CustomerWxApp,
            AkAccessClaimType.CustomerWxMiniProgram ,
            AkAccessClaimType.CustomerAliPayMiniProgram,
            AkAccessClaimType.CustomerAliPayApp,
            AkAccessClaimType.CustomerTtApp,
            AkAccessClaimType.CustomerTtMiniProgram,
            AkAccessClaimType.CustomerQqApp,
            AkAccessClaimType.CustomerQqMiniProgram,
            AkAccessClaimType.CustomerQuickApp,
            AkAccessClaimType.CustomerSmsCode,
            AkAccessClaimType.CustomerOnePhoneAuth -> true
            else -> false
        }
    }

    /**
     * 判断是否为管理员登录
     * @return true表示是管理员登录，false表示不是
     */
    fun isAdminLogin(): Boolean {
        return when (type) {
            AkAccessClaimType.AdminAccount,
            AkAccessClaimType.AdminSmsCode,
            AkAccessClaimType.AdminWx -> true
            else -> false
        }
    }

    /**
     * 获取角色代码列表
     * @return 角色代码列表，如果为null则返回空列表
     */
    fun getRoleCodes(): List<String> {
        // Both a null group and a group with null codes give an empty list.
        return roles?.codes ?: emptyList()
    }

    companion object {
        /**
         * 从JSON中创建AkAccess对象
         */
        fun fromJson(json: JSONObject): AkAccess {
            // A missing user object becomes an empty JSONObject, so user is never null.
            val user = json.optJSONObject("user") ?: JSONObject()
            var empJson = json.optJSONObject("emp")
            var emp: AkCoreEmployee? = null
            if(empJson != null) {
                var roles:MutableList<String> = mutableListOf()
                val rolesArray = empJson.optJSONArray("roles")
                rolesArray?.let { array ->
                    for (i in 0 until array.length()) {
                        // Null or blank entries are skipped. For example, ["a", "", "b"] gives [a,
                        // b], and an array of only blanks leaves emp.roles null.
                        val roleCode = array.optString(i, null)
                        if (!roleCode.isNullOrBlank()) {
                            roles.add(roleCode)
                        }
                    }
                }
                emp = AkCoreEmployee(
                    id = empJson.optString("id", ""),
                    name = empJson.optString("name", ""),
                    jobId = empJson.optString("job_id", ""),
                    tel = empJson.optStringOrNull("tel"),
                    roles = if (roles.isNotEmpty()) roles else null
                )
            }
            val etpJson = json.optJSONObject("etp")
            // A missing "etp" object gives null; a present one gets "" for any missing id or name.
            val etp: AkCoreEtp? = etpJson?.run {
                AkCoreEtp(
                    id = optString("id", ""),
                    name = optString("name", "")
                )
            }
            val rolesJson = json.optJSONArray("roles")
            var roles:AkRoleGroup? = null
            // A present but all-blank array yields AkRoleGroup(null), while a missing array yields
            // roles = null.
            if(rolesJson != null){
                var codes: MutableList<String> = mutableListOf()
                for (i in 0 until rolesJson.length()) {
                    val roleCode = rolesJson.optString(i, null)
                    if (!roleCode.isNullOrBlank()) {
                        codes.add(roleCode)
                    }
                }
                roles = AkRoleGroup(if (codes.isNotEmpty()) codes else null)
            }

            // Missing fields default to token "", expires 0, access_version 1 and type App.
            return AkAccess(
                token = json.optString("token", ""),
                expires = json.optLong("expires", 0L),
                accessVersion = json.optInt("access_version", 1),
                scope = json.optStringOrNull("scope"),
                user = user,
                extData = json.optJSONObject("extData"),
                type = AkAccessClaimType.fromStringOrDefault(json.optStringOrNull("type")),
                emp = emp,
                etp = etp,
                roles = roles
            )
        }
    }
}

private const val ACCESS_KEY = "ak.core.access"

/**
 * Returns null for a missing or blank entry. If parsing throws, the stored entry is removed so
 * later calls return null at once instead of failing again.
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

/**
 * Each read re-reads and re-parses storage, so the value is never cached between reads.
 */
val currentAccess: AkAccess?
    @JvmName("currentAccess") get() = getCurrentAccess()

/**
 * Removes the stored entry without emitting an event; logoutCoreAccess adds the logout event.
 */
fun clearCurrentAccess() {
    StorageFactory.getStorage().remove(ACCESS_KEY)
}

fun setCurrentAccess(access: AkAccess) {
    // Replaces any previously stored session under the same key.
    StorageFactory.getStorage().putString(ACCESS_KEY, access.toJson().toString())
}


fun hasCoreAccess():Boolean{
    // Only checks that a stored entry exists and parses; the token and expires values are not
    // examined.
    val access = getCurrentAccess()
    return access != null
}

fun logoutCoreAccess() {
    // Storage is cleared before the logout event, so listeners already see no current access.
    clearCurrentAccess()
    CoreEventBus.emitLogout()
}
