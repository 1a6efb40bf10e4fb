/*
 * Holds process-wide state for the core layer: one shared request config, a debug flag and three
 * pluggable modules for loading, logging and payment. The loading and logger modules start with
 * default implementations, while payment stays null until a project registers one. Each module has
 * a nullable accessor and a throwing accessor. The top-level coreShowLoading and coreHideLoading
 * helpers go through the throwing one.
 */
package cn.calviria.core

import cn.calviria.core.logger.AkLoggerModule
import cn.calviria.core.logger.impls.DefaultLogger
import cn.calviria.core.pay.AkPayModule
import cn.calviria.core.utils.DefaultAkLoadingModule

object AkCore {
    /**
     * 请求配置，请在这里修改成你后端的地址，与公共前缀
     */
    val akCoreConfig: AkCoreConfig = AkCoreConfig("http://127.0.0.1:8080")

    /**
     * Both mutate the single shared config in place and return it, so calls chain, e.g.
     * AkCore.baseHost(h).setAppId(a) updates the same object.
     */
    fun baseHost(host: String): AkCoreConfig { akCoreConfig.baseHost = host; return akCoreConfig }
    fun prefix(prefix: String): AkCoreConfig { akCoreConfig.prefix = prefix; return akCoreConfig }
    fun setAppVersion(v: String): AkCoreConfig = akCoreConfig.setAppVersion(v)
    fun setAppId(aid: String): AkCoreConfig = akCoreConfig.setAppId(aid)
    fun setOs(os: String): AkCoreConfig = akCoreConfig.setOs(os)

    // ================= 注册：存在不存在的情况都有可能，所以用 orNull =================

    private var debug: Boolean = false

    fun enableDebug(debug: Boolean) { this.debug = debug }

    fun isCoreDebug(): Boolean = debug
    /**
     * The JvmName is required: without it, this getter's JVM name would be isCoreDebug and clash
     * with the function above. The same holds for loggerOrNull, logger and pay below.
     */
    @get:JvmName("coreDebug") val isCoreDebug: Boolean get() = debug

    // --- Loading ---
    private var loadingModule: AkLoadingModule? = DefaultAkLoadingModule()

    fun registerLoadingModule(module: AkLoadingModule) { this.loadingModule = module }
    fun registerDefaultLoading() { this.loadingModule = DefaultAkLoadingModule() }

    /** 安全访问，可能为 null */
    fun getLoadingOrNull(): AkLoadingModule? = loadingModule

    /** 强制访问，未注册时抛异常 */
    fun getLoading(): AkLoadingModule = loadingModule
        ?: error("AkLoadingModule 未注册，请调用 registerDefaultLoading()")
    /**
     * After this, getLoading() and the coreShowLoading/coreHideLoading helpers throw
     * IllegalStateException until a module is registered again.
     */
    fun destroyLoading() = run { loadingModule = null }

    // --- Logger ---
    private var loggerModule: AkLoggerModule? = DefaultLogger()

    fun registerLoggerModule(module: AkLoggerModule) { this.loggerModule = module }
    fun registerDefaultLogger() { this.loggerModule = DefaultLogger() }

    fun getLoggerOrNull(): AkLoggerModule? = loggerModule
    @get:JvmName("loggerOrNull") val loggerOrNull: AkLoggerModule? get() = loggerModule
    @get:JvmName("logger") val logger: AkLoggerModule get() = getLogger()
    fun getLogger(): AkLoggerModule = loggerModule
        ?: error("AkLoggerModule 未注册，请调用 registerDefaultLogger()")
    fun destroyLogger() = run { loggerModule = null }

    // --- Pay ---
    private var payModule: AkPayModule? = null

    fun registerPayModule(module: AkPayModule) { this.payModule = module }

    fun getPayOrNull(): AkPayModule? = payModule
    @get:JvmName("pay") val pay: AkPayModule get() = getPay()

    fun getPay(): AkPayModule = payModule
        ?: error("AkPayModule 未注册：具体工程需实现 AkPayModule 并调用 registerPayModule()")
}

/**
 * 辅助显示 loading
 */
fun coreShowLoading(msg: String = "请求中...") {
    AkCore.getLoading().showLoading(msg)
}

/**
 * 辅助隐藏 loading
 */
fun coreHideLoading() = AkCore.getLoading().hideLoading()
