/*
 * Uses println, so lines follow System.out, which tests can redirect and capture.
 */
package cn.calviria.core.logger.impls

import cn.calviria.core.logger.AkLoggerModule

/**
 * 默认日志：按 "D/tag: msg" 输出一行到标准输出
 */
class DefaultLogger : AkLoggerModule {
    override fun d(tag: String, msg: String) {
        println("D/$tag: $msg")
    }
}
