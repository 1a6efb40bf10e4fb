/*
 * Adds an AkView as a child of the receiver container and runs the caller's builder on it.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.ViewContainer

/**
 * AKUI 统一根容器 — 包裹 View，是所有高级组件的基础。
 *
 * ```kotlin
 * body = {
 *     AkView {
 *         AkNav { title = "页面"; showBack = true }
 *         View { flex(1f) }  // 内容区
 *     }
 * }
 * ```
 */
fun ViewContainer<*, *>.AkView(init: AkView.() -> Unit) {
    addChild(AkView(), init)
}
