/*
 * Declares the one debug-line call that the core library's logger delegates to.
 */
package cn.calviria.core.logger

/**
 * 日志输出委托
 */
interface AkLoggerModule {
    fun d(tag: String, msg: String)
}
