package cn.calviria.core.kit

import cn.calviria.core.pay.AkPayModule

/**
 * 初始化配置
 *
 * @param baseHost         基础域名，如 "https://api.example.com"
 * @param appId            应用标识
 * @param appVersion       应用版本号
 * @param prefix           前缀
 * @param debug            是否开启调试模式
 * @param loginPage        登录页面名称
 * @param payModule        支付模块（可选）
 */
class AkCoreKitConfig(
  var baseHost: String,
  var appId: String = "ak",
  var appVersion: String = "1.0.0",
  var prefix: String = "ak",
  var debug: Boolean = false,
  var loginPage: String = "login",
  var payModule: AkPayModule? = null,
)
