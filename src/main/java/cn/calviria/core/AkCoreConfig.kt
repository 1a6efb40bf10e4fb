/*
 * Carries request settings: host and prefix in the constructor, plus app version, id, platform, a
 * cloud flag and endpoint paths as private fields with defaults. Every setter returns the same
 * instance, so settings can be chained.
 */
package cn.calviria.core

import com.tencent.kuikly.core.utils.PlatformUtils

/**
 * As a data class, its equals, hashCode, copy and toString cover only baseHost and prefix. The
 * private fields below are ignored by them and are reset to their initial values in a copy.
 */
data class AkCoreConfig(var baseHost: String, var prefix: String = "ak") {
    /**
     * 应用版本
     */
    private var appVersion: String? = "1.0.0"

    /**
     * 默认应用标识
     */
    private var appId: String? = "ak"

    /**
     * 默认平台
     */
    private var os: String? = PlatformUtils.getPlatform()

    /**
     * 是否微信云开发
     */
    private var isWxCloud: Boolean = false

    /**
     * 默认登录 uri
     */
    private var loginUri: String = "/access/login"
    /**
     * 默认注销 uri
     */
    private var logoutUri: String = "/access/logout"
    /**
     * 默认短信 uri
     */
    private var smsUri: String = "/sms/send"
    /**
     * 默认数据源 uri
     */
    private var datasourceUri: String = "/actions/invoke"
    /**
     * 默认登录页面
     */
    private var loginPage: String = "login"

    /**
     * If the field is null, this falls back to the same default as the initializer; the setters
     * only accept non-null values.
     */
    fun getAppVersion(): String = appVersion ?: "1.0.0"
    fun setAppVersion(v: String) = run { appVersion = v; this }

    fun getAppId(): String = appId ?: "ak"
    fun setAppId(aid: String) = run { appId = aid; this }

    fun getOs(): String = os ?: PlatformUtils.getPlatform()
    fun setOs(os: String) = run { this.os = os; this}

    fun setIsWxCloud(b: Boolean) = run { this.isWxCloud = b; this }
    fun isWxCloud() = this.isWxCloud

    fun getLoginUri() = this.loginUri
    fun setLoginUri(uri: String) = run { this.loginUri = uri; this }

    fun getLogoutUri() = this.logoutUri
    fun setLogoutUri(uri: String) = run { this.logoutUri = uri; this }

    fun getSmsUri() = this.smsUri
    fun setSmsUri(uri: String) = run { this.smsUri = uri; this }

    fun getDatasourceUri() = this.datasourceUri
    fun setDatasourceUri(uri: String) = run { this.datasourceUri = uri; this }

    fun getLoginPage() = this.loginPage
    fun setLoginPage(path: String) = run { this.loginPage = path; this }

}
