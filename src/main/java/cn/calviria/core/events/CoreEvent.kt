package cn.calviria.core.events

/**
 * 全局事件类型
 */
enum class CoreEvent {
  /** 登录成功 */
  CoreLogin,

  /** 退出登录 */
  CoreLogout,

  /** 自定义事件（配合 customEventName 使用） */
  CustomEvent,

  /** 网络错误 */
  NetworkError,
}
