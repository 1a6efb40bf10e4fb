@file:JvmName("AkCoreKt")

package cn.calviria.core

import kotlin.jvm.JvmName

/**
 * 辅助显示 loading
 */
fun coreShowLoading(msg: String = "请求中...") {
    // getLoading() throws if no loading module is registered.
    AkCore.getLoading().showLoading(msg)
}

/**
 * 辅助隐藏 loading
 */
fun coreHideLoading() = AkCore.getLoading().hideLoading()
