package cn.calviria.core.kit

import cn.calviria.core.AkCore
import cn.calviria.core.access.logoutCoreAccess
import cn.calviria.core.network.AkApiFactory
import cn.calviria.core.storage.StorageFactory

/**
 * AK Core 初始化工具
 *
 * 一行代码初始化 core 的所有配置，包括 Module 注册、基础域名、调试开关等。
 *
 * ## 使用示例
 *
 * ```kotlin
 * AkCoreKit.init(
 *   AkCoreKitConfig(
 *     baseHost = "https://api.example.com",
 *     appId = "my_app",
 *     debug = true,
 *   ),
 * )
 * ```
 */
object AkCoreKit {
  
  /**
   * 初始化 Core
   *
   * @param config 初始化配置
   */
  fun init(config: AkCoreKitConfig) {
    // 1. 注册 API 层
    AkApiFactory.registerAllDefault()
    
    // 2. 注册默认 Loading / Logger
    AkCore.registerDefaultLoading()
    AkCore.registerDefaultLogger()
    
    // 3. 注册平台模块（可选）
    config.payModule?.let { AkCore.registerPayModule(it) }

    AkCore.baseHost(config.baseHost)

    AkCore.prefix(config.prefix)

    AkCore.setAppId(config.appId)

    AkCore.setAppVersion(config.appVersion)

    AkCore.akCoreConfig.setLoginPage(config.loginPage)

    // 调试模式
    AkCore.enableDebug(config.debug)
  }
  
  /**
   * 销毁 Core
   */
  fun destroy() {
    // Logout runs while the API and storage layers are still registered; the following steps tear
    // those down.
    logoutCoreAccess()
    AkApiFactory.destroy()
    StorageFactory.destroy()
    AkCore.destroyLogger()
    AkCore.destroyLoading()
  }
}
