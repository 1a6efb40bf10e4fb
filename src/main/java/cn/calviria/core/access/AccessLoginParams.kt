package cn.calviria.core.access

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 登录参数
 * @param type 认证类型
 * @param params 具体认证根据【type】有不同的参数
 */
data class AccessLoginParams(val type: AkAccessClaimType,val params:JSONObject) {
    /**
     * The type is sent as the enum constant name, so renaming a constant changes the value sent.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("type", type.name)
            put("params", params)
        }
    }
} // CustomerAccount 账号&密码
