package cn.calviria.app.aadv.calviria

import cn.calviria.app.aadv.modules.NativeEnvModule
import cn.calviria.app.aadv.modules.NativePayModule
import cn.calviria.core.kit.AkCoreKit
import cn.calviria.core.kit.AkCoreKitConfig
import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.pager.Pager

/**
 * 核心库初始化
 *
 * 需传入 Pager 以读取当前运行环境。
 */
object AkCoreSetup {

    const val PREFIX = "aadv"
    const val APP_ID = "aadv"
    const val APP_VERSION = "1.0.0"

    const val PROD_BASE_HOST = "https://api.example"
    const val DEV_BASE_HOST = "http://192.168.1.100:18006" // 局域网 IP，真机调试用

    // ── 内存缓存 ──
    var baseHost: String = DEV_BASE_HOST

    var debug: Boolean = true

    /** The Kotlin-side modules that every page registers, so that init finds them. */
    fun externalModules(): Map<String, Module> = mapOf(
        NativeEnvModule.MODULE_NAME to NativeEnvModule(),
        NativePayModule.MODULE_NAME to NativePayModule(),
    )

    /**
     * The pager must supply NativeEnvModule. Until this runs, debug and baseHost keep their
     * defaults.
     */
    fun init(pager: Pager) {
        val envModule = pager.acquireModule<NativeEnvModule>(NativeEnvModule.MODULE_NAME)
        debug = envModule.isDebug()
        // A host given by the aadv.baseHost system property wins. Otherwise debug builds use the
        // development host and all other builds use the production host.
        baseHost = System.getProperty("aadv.baseHost") ?: if (debug) DEV_BASE_HOST else PROD_BASE_HOST

        // Uses the values set just above, so it must come after them.
        AkCoreKit.init(
            AkCoreKitConfig(
                baseHost = baseHost,
                prefix = PREFIX,
                appId = APP_ID,
                appVersion = APP_VERSION,
                debug = debug,
                loginPage = "login",
                payModule = pager.acquireModule<NativePayModule>(NativePayModule.MODULE_NAME),
            )
        )
    }
}
