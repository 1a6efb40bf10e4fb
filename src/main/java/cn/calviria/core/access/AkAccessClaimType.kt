package cn.calviria.core.access

/**
 * Constant names are the values sent and stored, since AccessLoginParams and AkAccess.toJson both
 * use type.name. After a rename, a stored access with the old name reads back as App.
 */
enum class AkAccessClaimType {
    CustomerAccount,                         //　用户本人账号登录
    CustomerWxApp,                        //　用户以移动应用的方式使用微信授权登录
    CustomerWxMiniProgram,                   //　用户以小程序的方式使用微信授权登录
    CustomerAliPayMiniProgram,               //　用户以小程序的方式使用支付宝授权登录
    CustomerAliPayApp,               //　用户以移动应用方式使用支付宝授权登录
    CustomerTtApp,               //　用户以移动应用方式使用抖音授权登录
    CustomerTtMiniProgram,               //　用户以小程序方式使用抖音授权登录
    CustomerQqApp,               //　用户以移动应用方式使用QQ授权登录
    CustomerQqMiniProgram,               //　用户以小程序方式使用QQ授权登录
    CustomerQuickApp,               //　用户以快应用方式使用授权登录
    CustomerSmsCode,              // 用户以手机号及验证码使用方式登录
    CustomerOnePhoneAuth,         	  //　用户以手机认证的方式登录
    AdminAccount,                         //　管理员账号登录
    AdminSmsCode,                   //　管理员以手机号及验证码使用方式登录
    AdminWx,
    App;

    companion object {
        /**
         * 将字符串转换为AkAccessClaimType枚举
         * @param value 要转换的字符串
         * @return 对应的枚举值，如果找不到匹配项则返回null
         */
        fun fromString(value: String?): AkAccessClaimType? {
            if (value.isNullOrBlank()) {
                return null
            }
            // The match ignores case, so "customersmscode" gives CustomerSmsCode. Null or blank
            // input returns null before the search.
            return values().find { it.name.equals(value, ignoreCase = true) }
        }

        /**
         * 将字符串转换为AkAccessClaimType枚举，如果找不到匹配项则抛出异常
         * @param value 要转换的字符串
         * @return 对应的枚举值
         * @throws IllegalArgumentException 当找不到匹配的枚举值时
         */
        fun fromStringOrThrow(value: String): AkAccessClaimType {
            return fromString(value)
                ?: throw IllegalArgumentException("无效的AkAccessClaimType字符串: $value")
        }

        /**
         * 将字符串转换为AkAccessClaimType枚举，如果找不到匹配项则返回默认值
         * @param value 要转换的字符串
         * @param default 默认值，如果转换失败则返回此值
         * @return 对应的枚举值，如果转换失败则返回默认值
         */
        fun fromStringOrDefault(value: String?, default: AkAccessClaimType = App): AkAccessClaimType {
            // Null and blank input also get the default, because fromString maps them to null.
            return fromString(value) ?: default
        }
    }
}
