package cn.calviria.core.events

import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.module.NotifyModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * Core 全局事件总线
 *
 * 封装 KuiklyUI NotifyModule，提供注册/注销/发射 API。
 *
 * ## 使用示例
 *
 * ```kotlin
 * // 注册核心事件（如登录成功）
 * val id = CoreEventBus.registerEvent(CoreEvent.CoreLogin, "") { data ->
 *   // 处理 data
 * }
 *
 * // 注册自定义事件（如地址选择）
 * CoreEventBus.registerEvent(CoreEvent.CustomEvent, CoreEventBus.EVENT_ADDRESS_SELECTED) { data ->
 *   val payload = data.optJSONObject("payload")
 * }
 *
 * // 注销事件
 * CoreEventBus.unRegisterEvent(CoreEvent.CoreLogin, "", id)
 *
 * // 发射核心事件
 * CoreEventBus.emitLogin()
 * CoreEventBus.emitLogout()
 *
 * // 发射自定义事件
 * CoreEventBus.emitCustomEvent(CoreEventBus.EVENT_ADDRESS_SELECTED, json)
 * ```
 */
object CoreEventBus {
  
  // region 预定义自定义事件名
  
  /** 地址选择事件 */
  const val EVENT_ADDRESS_SELECTED = "address.selected"
  
  /** 订单创建事件 */
  const val EVENT_ORDER_CREATED = "order.created"
  
  // endregion

  private val notifyModule: NotifyModule
    get() = PagerManager.getCurrentPager().acquireModule("KRNotifyModule")

  // region 通用注册/注销/发射
  
  /**
   * 注册事件回调
   *
   * @param type         事件类型（[CoreEvent]）
   * @param customName   自定义事件名（CoreEvent.CustomEvent 时使用，其它类型传空字符串 ""）
   * @param callback     事件回调，data 为 JSONObject
   * @return 回调标识，注销时传入
   */
  fun registerEvent(type: CoreEvent, customName: String, callback: (data: JSONObject) -> Unit): String {
    val key = buildEventKey(type, customName)
    // The module is looked up from the current pager on every access, so the callback is bound to
    // the page that is current when this runs.
    return notifyModule.addNotify(key, false, callback)
  }
  
  /**
   * 注销事件回调
   *
   * @param type        事件类型
   * @param customName  自定义事件名（其它类型传空字符串 ""）
   * @param callback    要注销的回调标识
   */
  fun unRegisterEvent(type: CoreEvent, customName: String, callback: String) {
    val key = buildEventKey(type, customName)
    // Removal matches on the same built key plus the string identifier, not on the callback
    // lambda.
    notifyModule.removeNotify(key, callback)
  }
  
  /**
   * 发射事件
   *
   * @param data 事件数据
   */
  fun emitEvent(data: CoreEventData) {
    // A null name becomes "", so the key matches one registered with "" for that type.
    val key = buildEventKey(data.type, data.customEventName ?: "")
    // eventType is always present; customEventName and payload appear only when non-null, so
    // listeners should read them as optional.
    val json = JSONObject().apply {
      put("eventType", data.type.name)
      data.customEventName?.let { put("customEventName", it) }
      data.payload?.let { put("payload", it) }
    }
    notifyModule.postNotify(key, json)
  }
  
  // endregion

  // region 快捷语法糖

  /**
   * 发射登录事件
   */
  fun emitLogin(payload: JSONObject? = null) {
    emitEvent(CoreEventData(CoreEvent.CoreLogin, payload = payload))
  }

  /**
   * 发射退出登录事件
   */
  fun emitLogout(payload: JSONObject? = null) {
    emitEvent(CoreEventData(CoreEvent.CoreLogout, payload = payload))
  }

  /**
   * 发射自定义事件
   *
   * @param eventName 自定义事件名（建议使用 CoreEventBus.EVENT_XXX 常量）
   * @param payload   事件载荷
   */
  fun emitCustomEvent(eventName: String, payload: JSONObject? = null) {
    // The name is used both as the key suffix and as the customEventName field; a blank name still
    // sends the field but posts under plain "CustomEvent".
    emitEvent(CoreEventData(CoreEvent.CustomEvent, eventName, payload))
  }

  /**
   * 发射网络错误事件
   */
  fun emitNetworkError(url: String, code: Int, msg: String) {
    emitEvent(
      CoreEventData(
        CoreEvent.NetworkError,
        payload = JSONObject().apply {
          put("url", url)
          put("code", code)
          put("msg", msg)
        },
      ),
    )
  }

  /**
   * 注册核心事件（注册时简写）
   *
   * @param type     事件类型
   * @param callback 回调
   */
  fun registerCoreEvent(type: CoreEvent, callback: (data: JSONObject) -> Unit): String {
    return registerEvent(type, "", callback)
  }

  /**
   * 注册自定义事件（注册时简写）
   *
   * @param eventName 自定义事件名
   * @param callback  回调
   */
  fun registerCustomEvent(eventName: String, callback: (data: JSONObject) -> Unit): String {
    return registerEvent(CoreEvent.CustomEvent, eventName, callback)
  }

  /**
   * 注册网络错误事件
   *
   * @param callback 回调
   */
  fun registerNetworkError(callback: (data: JSONObject) -> Unit): String {
    return registerCoreEvent(CoreEvent.NetworkError, callback)
  }

  /**
   * 注销核心事件
   *
   * @param type      事件类型
   * @param callback  要注销的回调标识
   */
  fun unRegisterCoreEvent(type: CoreEvent, callback: String) {
    unRegisterEvent(type, "", callback)
  }

  /**
   * 注销自定义事件
   *
   * @param eventName 自定义事件名
   * @param callback  要注销的回调标识
   */
  fun unRegisterCustomEvent(eventName: String, callback: String) {
    unRegisterEvent(CoreEvent.CustomEvent, eventName, callback)
  }

  /**
   * 注销网络错误事件
   *
   * @param callback 要注销的回调标识
   */
  fun unRegisterNetworkError(callback: String) {
    unRegisterCoreEvent(CoreEvent.NetworkError, callback)
  }

  // endregion

  
  // region 内部方法
  
  private fun buildEventKey(type: CoreEvent, customName: String): String {
    // A blank or whitespace-only name gives the bare type name, so CoreLogin with "" keys as
    // "CoreLogin", while CustomEvent with "address.selected" keys as
    // "CustomEvent.address.selected".
    return if (customName.isBlank()) {
      type.name
    } else {
      "${type.name}.$customName"
    }
  }
  
  // endregion
}
