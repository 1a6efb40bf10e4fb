/*
 * Root page container that fills its parent as a white flex column and overlays a modal loading
 * dialog while loading is visible. On init it registers with AkLoadingHost under its pagerId and
 * unregisters when it is removed. applyLoading writes two observable fields that drive the dialog
 * in body, and it starts or stops the water animation state.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ComposeAttr
import com.tencent.kuikly.core.base.ComposeEvent
import com.tencent.kuikly.core.base.ComposeView
import com.tencent.kuikly.core.base.ViewBuilder
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.views.Modal
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.Text

class AkView : ComposeView<ComposeAttr, ComposeEvent>() {
    override fun createAttr(): ComposeAttr = ComposeAttr()

    override fun createEvent(): ComposeEvent = ComposeEvent()

    /**
     * These fields are observable, so the vif and Text in body re-evaluate when applyLoading
     * writes them.
     */
    private var loadingVisible: Boolean by observable(false)
    private var loadingText: String by observable(DEFAULT_LOADING_TEXT)

    private val waterState = AkWaterLoadingState()

    /**
     * Attach calls applyLoading at once, so a show issued earlier for this pagerId is applied as
     * soon as this view registers.
     */
    override fun willInit() {
        super.willInit()
        attr {
            flex(1f)
            flexDirectionColumn()
            backgroundColor(Color.WHITE)
        }
        // 让外部 show/hide 调用者能影响本 view
        AkLoadingHost.attach(pagerId, this)
    }

    override fun didRemoveFromParentView() {
        // When this view is still the registered host, this also drops the stored loading state
        // for its pagerId.
        AkLoadingHost.detach(pagerId, this)
        super.didRemoveFromParentView()
    }

    /** 由 AkLoadingHost 调用的设置入口。 */
    fun applyLoading(visible: Boolean, text: String) {
        // Text is written before visibility, so when the vif turns on, loadingText already holds
        // the new value.
        loadingText = text
        loadingVisible = visible
        if (visible) {
            waterState.start()
        } else {
            waterState.stop()
        }
    }

    companion object {
        const val DEFAULT_LOADING_TEXT = "请求中..."
    }

    override fun body(): ViewBuilder {
        val ctx = this
        return {
            // The lambda reads an observable, so the Modal is built and torn down as
            // loadingVisible changes.
            vif({ ctx.loadingVisible }) {
                Modal {
                    attr {
                        flexDirectionColumn()
                        allCenter()
                        backgroundColor(0x80000000L)
                    }
                    event {
                        click {
                            // 吃掉蒙层点击事件
                        }
                    }
                    View {
                        attr {
                            flexDirectionColumn()
                            allCenter()
                            paddingLeft(28f)
                            paddingRight(28f)
                            paddingTop(20f)
                            paddingBottom(20f)
                            minWidth(120f)
                            borderRadius(12f)
                            backgroundColor(Color(0xCC333333))
                        }
                        // This shares waterState with applyLoading, which starts and stops its
                        // animation.
                        AkWaterLoading(ctx.waterState)
                        Text {
                            attr {
                                text(ctx.loadingText)
                                fontSize(14f)
                                color(Color.WHITE)
                            }
                        }
                    }
                }
            }
        }
    }
}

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
 *
 * Adds an AkView as a child of the receiver container and runs the caller's builder on it.
 */
fun ViewContainer<*, *>.AkView(init: AkView.() -> Unit) {
    // Creates a fresh AkView on each call, and each one registers itself with AkLoadingHost in
    // willInit.
    addChild(AkView(), init)
}
