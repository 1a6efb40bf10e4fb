/*
 * Builds a content-report page, registered as "report", where the user picks one reason from
 * REASONS, may add a note, and submits both with the content id read from the page parameters. The
 * observable fields reason, note, tip and submitting hold all the page state, and the attribute
 * blocks that read them change the screen when they change. submit() checks the id and the
 * in-flight flag, calls Api.report in a coroutine, then applies the result through a zero-delay
 * setTimeout callback. On success the page closes through the router; on failure it shows a tip.
 */
package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme
import cn.calviria.app.aadv.calviria.AkCoreSetup
import cn.calviria.app.aadv.api.Api
import cn.calviria.app.aadv.base.setTimeout
import cn.calviria.core.ui.AkView
import com.tencent.kuikly.core.annotations.Page
import com.tencent.kuikly.core.base.ViewBuilder
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.module.RouterModule
import com.tencent.kuikly.core.pager.Pager
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.Input
import com.tencent.kuikly.core.views.compose.Button
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 举报入口页。
 */
@Page("report")
class ReportPage : Pager() {

    /**
     * Starts as "illegal", the first key in REASONS, so the first row is already selected when the
     * page opens.
     */
    private var reason: String by observable("illegal")
    private var note: String by observable("")
    private var tip: String by observable("")
    private var submitting: Boolean by observable(false)

    /** 目标内容 ID */
    private val contentId: Long by lazy {
        // Read once on first access; a missing "id" parameter gives 0, which submit() rejects
        // before any request is sent.
        pagerData.params.optInt("id", 0).toLong()
    }

    /**
     * The module map comes from AkCoreSetup, so this page registers the same external modules as
     * the shared setup.
     */
    override fun createExternalModules(): Map<String, Module> = AkCoreSetup.externalModules()

    override fun created() {
        super.created()
        // Runs after the base Pager setup, so AkCoreSetup receives a pager that is already
        // created.
        AkCoreSetup.init(this)
    }

    override fun body(): ViewBuilder = {
        AkView {
            attr {
                flex(1f)
                backgroundColor(Theme.BG)
            }
            View {
                attr {
                    flex(1f)
                    // Pushes the content below the status bar by the height the pager reports.
                    paddingTop(pagerData.statusBarHeight)
                }
                // 顶栏
                View {
                    attr {
                        height(46f)
                        paddingLeft(16f)
                        flexDirectionRow()
                        alignItemsCenter()
                    }
                    Text {
                        attr {
                            text("‹ 返回")
                            fontSize(13f)
                            color(Theme.INK2)
                            fontWeightBold()
                        }
                    }
                    // The click handler sits on the whole 46-high bar, not just the text, so
                    // tapping anywhere on the row leaves the page.
                    event {
                        click { closePage() }
                    }
                }
                // 主区
                View {
                    attr {
                        margin(16f)
                        padding(16f)
                        borderRadius(18f)
                        backgroundColor(Theme.CARD)
                        boxShadow(Theme.CARD_SHADOW)
                    }
                    Text {
                        attr {
                            text("投诉该内容")
                            fontSize(16f)
                            fontWeightBold()
                            color(Theme.INK)
                        }
                    }
                    Text {
                        attr {
                            marginTop(6f)
                            text("请选择投诉原因，提交后由运营人工核实处理")
                            fontSize(11f)
                            color(Theme.MUTED)
                        }
                    }
                    // 原因列表
                    REASONS.forEach { (key, label) ->
                        View {
                            // One row per REASONS pair: the key is what gets stored and sent, and
                            // the label is only displayed.
                            attr {
                                marginTop(10f)
                                padding(12f)
                                borderRadius(12f)
                                // Reading reasonValue() here compares against the observable
                                // reason. When selectReason changes it, the old row loses the
                                // highlight and the new row gains it.
                                backgroundColor(if (reasonValue() == key) Theme.GLOW_SOFT else Theme.CARD_SOFT)
                                flexDirectionRow()
                                alignItemsCenter()
                            }
                            View {
                                attr {
                                    size(16f, 16f)
                                    borderRadius(8f)
                                    backgroundColor(if (reasonValue() == key) Theme.GLOW else Theme.CARD)
                                    allCenter()
                                }
                                Text {
                                    attr {
                                        // An unselected circle gets an empty string, so only the
                                        // chosen row shows the check mark.
                                        text(if (reasonValue() == key) "✓" else "")
                                        fontSize(9f)
                                        color(Theme.INK)
                                        fontWeightBold()
                                    }
                                }
                            }
                            Text {
                                attr {
                                    marginLeft(10f)
                                    text(label)
                                    fontSize(12.5f)
                                    color(Theme.INK)
                                    fontWeightBold()
                                }
                            }
                            event {
                                click { selectReason(key) }
                            }
                        }
                    }
                    // 补充说明
                    Text {
                        attr {
                            marginTop(16f)
                            text("补充说明（选填，最多 200 字）")
                            fontSize(12f)
                            fontWeightBold()
                            color(Theme.INK)
                        }
                    }
                    View {
                        attr {
                            marginTop(8f)
                            height(80f)
                            borderRadius(12f)
                            backgroundColor(Theme.CARD_SOFT)
                            padding(10f)
                        }
                        Input {
                            attr {
                                flex(1f)
                                fontSize(12f)
                                color(Theme.INK)
                                placeholder("说明具体情况，便于我们核实")
                                placeholderColor(Theme.PLACEHOLDER)
                            }
                            event {
                                // Every edit copies the field text into note. The Input is never
                                // given a value from note, so data only flows from the field into
                                // the state.
                                textDidChange { e -> note = e.text }
                            }
                        }
                    }
                    // The red text is built only while tip is non-empty, and it stays shown until
                    // tip is set to another value.
                    vif({ tip.isNotEmpty() }) {
                        Text {
                            attr {
                                marginTop(10f)
                                text(tip)
                                fontSize(11f)
                                color(Theme.DANGER)
                            }
                        }
                    }
                    // 提交按钮
                    Button {
                        attr {
                            marginTop(18f)
                            height(44f)
                            borderRadius(13f)
                            backgroundColor(Theme.GLOW)
                            allCenter()
                            titleAttr {
                                // submitting changes the button title and blocks a second
                                // submit. It is cleared in the deferred callback whether the
                                // request succeeded or failed.
                                text(if (submitting) "提交中…" else "提交投诉")
                                fontSize(13.5f)
                                color(Theme.INK)
                                fontWeightBold()
                            }
                        }
                        event {
                            click { submit() }
                        }
                    }
                    Text {
                        attr {
                            marginTop(12f)
                            text("处理结果将通过消息通知你；恶意投诉会被限制使用投诉功能。")
                            fontSize(10f)
                            color(Theme.MUTED)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the current observable reason key; the row attributes call it to decide highlight
     * and check mark.
     */
    internal fun reasonValue(): String = reason

    internal fun selectReason(key: String) {
        // Accepts any key, but the shown rows only pass keys from REASONS.
        reason = key
    }

    private fun submit() {
        // The id check comes first. For example, a page opened without an id has contentId 0, so
        // the tip is shown and no request is made, even if a submit is already running.
        if (contentId <= 0L) { tip = "内容参数缺失"; return }
        if (submitting) return
        // Set before launching, so a second tap while the request runs returns at the check above.
        submitting = true
        // Unconfined starts the coroutine on the calling thread and runs it there until it first
        // suspends. The state writes that follow are placed in a setTimeout(0) callback rather
        // than made directly inside the coroutine.
        GlobalScope.launch(Dispatchers.Unconfined) {
            val res = Api.report(contentId, reason, note)
            setTimeout(0) {
                submitting = false
                // A null result from Api.report counts as failure, and the tip asks the user to
                // log in and retry. Any non-null result closes the page.
                if (res != null) {
                    closePage()
                } else {
                    tip = "提交失败，请先登录后重试"
                }
            }
        }
    }

    private fun closePage() {
        // Shared by the back bar and a successful submit; closing goes through the RouterModule
        // acquired from this pager.
        val router = acquireModule<RouterModule>(RouterModule.MODULE_NAME)
        router.closePage()
    }
}

/** 举报原因 */
internal val REASONS = listOf(
    "illegal" to "违法违规内容",
    "plagiarism" to "侵权 / 抄袭",
    "misleading" to "虚假或误导信息",
    "spam" to "广告导流 / 垃圾信息",
    "other" to "其他"
)
