/*
 * Defines a composed button view. The attribute object holds the label and the event object holds
 * one click handler. body() builds a framework Button styled from AkUiTheme: it reads the label
 * when it builds and looks the handler up on each click. The ViewContainer extension at the end
 * adds one to any container and runs the caller's init block on it.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ComposeAttr
import com.tencent.kuikly.core.base.ComposeEvent
import com.tencent.kuikly.core.base.ComposeView
import com.tencent.kuikly.core.base.ViewBuilder
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.views.compose.Button

/**
 * 按钮属性
 */
class AkButtonAttr : ComposeAttr() {
    /** 按钮文案 */
    var label: String = ""
    fun label(v: String) { label = v }
}

class AkButtonEvent : ComposeEvent() {
    internal var _onClick: (() -> Unit)? = null

    /** 点击回调，只保留最后一次设置的 */
    fun onClick(handler: () -> Unit) { _onClick = handler }
}

/**
 * AKUI 主按钮：品牌色底、白字。
 */
class AkButton : ComposeView<AkButtonAttr, AkButtonEvent>() {
    override fun createAttr(): AkButtonAttr = AkButtonAttr()
    override fun createEvent(): AkButtonEvent = AkButtonEvent()

    override fun body(): ViewBuilder {
        // Captured because inside the nested attr and event lambdas an unqualified this resolves
        // to the inner receivers, not to this view.
        val ctx = this
        return {
            Button {
                attr {
                    height(AkUiTheme.BUTTON_HEIGHT)
                    borderRadius(AkUiTheme.BUTTON_RADIUS)
                    backgroundColor(AkUiTheme.PRIMARY)
                    allCenter()
                    titleAttr { text(ctx.attr.label); fontSize(16f); color(Color(AkUiTheme.TEXT_ON_PRIMARY)) }
                }
                // The handler is fetched at click time, so setting onClick after the body is built
                // still works; with none set, a click does nothing.
                event { click { ctx.event._onClick?.invoke() } }
            }
        }
    }
}

fun ViewContainer<*, *>.AkButton(init: AkButton.() -> Unit) {
    addChild(AkButton(), init)
}
