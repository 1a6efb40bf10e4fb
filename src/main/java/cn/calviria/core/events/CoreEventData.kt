package cn.calviria.core.events

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 事件数据载体
 *
 * @param type             事件类型
 * @param customEventName  自定义事件名（仅 CoreEvent.CustomEvent 时使用）
 * @param payload          附加数据（由业务侧自定义）
 */
data class CoreEventData(
  val type: CoreEvent,
  val customEventName: String? = null,
  val payload: JSONObject? = null,
)
