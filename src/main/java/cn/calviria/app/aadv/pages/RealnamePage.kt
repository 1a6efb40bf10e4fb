/*
 * Shows a real-name verification page where the user picks one of the three METHODS and submits
 * the choice through Api.realname. Tapping a row stores its key in the observable method, which
 * re-colours the rows. submit sets submitting, which changes the button title and blocks repeat
 * taps until the result arrives. A non-null result closes the page through the router, and a null
 * result clears submitting and sets tip, which vif then shows as a red line.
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
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.compose.Button
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 实名认证页：3 种方式 + 提示，提交后走 Api.realname，提交成功后关闭页，失败则显示提示。
 */
@Page("realname")
class RealnamePage : Pager() {
    /**
     * Selected method key. The default "id_card" matches the first METHODS entry, so a row is
     * highlighted before any tap.
     */
    private var method by observable("id_card")
    /**
     * Error text. While empty, the vif below renders nothing.
     */
    private var tip by observable("")
    /**
     * Set for the whole request. It guards submit against re-entry and switches the button label.
     */
    private var submitting by observable(false)

    override fun createExternalModules(): Map<String, Module> = AkCoreSetup.externalModules()

    override fun created() {
        super.created()
        AkCoreSetup.init(this)
    }

    override fun body(): ViewBuilder {
        // Keeps a handle on the page, because inside the nested builder lambdas the receiver is
        // the view being built.
        val ctx = this
        return {
            AkView {
                attr { flex(1f); backgroundColor(Theme.BG) }
                View {
                    attr { flex(1f); paddingTop(pagerData.statusBarHeight) }
                    View {
                        attr { height(46f); paddingLeft(16f); flexDirectionRow(); alignItemsCenter() }
                        Text { attr { text("‹ 返回"); fontSize(13f); color(Theme.INK2); fontWeightBold() } }
                        event { click { ctx.closePage() } }
                    }
                    View {
                        attr { margin(16f); padding(18f); borderRadius(18f); backgroundColor(Theme.CARD); boxShadow(Theme.CARD_SHADOW) }
                        Text { attr { text("完成实名后即可分享"); fontSize(18f); fontWeightBold(); color(Theme.INK) } }
                        Text { attr { marginTop(8f); text("分享资源、发布作品需要实名认证；浏览、点赞、评论、收藏、关注不受影响。"); fontSize(11.5f); color(Theme.INK2) } }
                        // Each Triple is destructured into key, title and description, and rows
                        // appear in list order.
                        METHODS.forEach { (key, title, desc) ->
                            View {
                                attr {
                                    marginTop(12f); padding(14f); borderRadius(14f)
                                    // Reading methodValue() inside attr ties this colour to
                                    // method. After a tap on "phone_triple", only that row gets
                                    // GLOW_SOFT and the other two fall back to CARD_SOFT.
                                    backgroundColor(if (ctx.methodValue() == key) Theme.GLOW_SOFT else Theme.CARD_SOFT)
                                    flexDirectionRow(); alignItemsCenter()
                                }
                                View {
                                    attr {
                                        width(3f); height(34f); borderRadius(2f)
                                        backgroundColor(if (ctx.methodValue() == key) Theme.GOLD else Theme.DIVIDER)
                                    }
                                }
                                View {
                                    attr { marginLeft(12f); flex(1f) }
                                    Text { attr { text(title); fontSize(13f); fontWeightBold(); color(Theme.INK) } }
                                    Text { attr { marginTop(4f); text(desc); fontSize(10.5f); color(Theme.MUTED) } }
                                }
                                // Only assigns the key. The highlight changes through the
                                // observable, not by code here.
                                event { click { ctx.selectMethod(key) } }
                            }
                        }
                        vif({ ctx.tip.isNotEmpty() }) {
                            Text { attr { marginTop(12f); text(ctx.tip); fontSize(11f); color(Theme.DANGER) } }
                        }
                        Button {
                            attr {
                                marginTop(18f); height(46f); borderRadius(13f); backgroundColor(Theme.GLOW); allCenter()
                                titleAttr { text(if (ctx.submitting) "提交中…" else "开始认证"); fontSize(13.5f); color(Theme.INK); fontWeightBold() }
                            }
                            event { click { ctx.submit() } }
                        }
                    }
                }
            }
        }
    }

    internal fun methodValue(): String = method

    internal fun selectMethod(key: String) { method = key }

    private fun submit() {
        // A second tap while a request is pending returns here without starting another call.
        if (submitting) return
        submitting = true
        // With Unconfined the coroutine starts on the calling thread and, after Api.realname
        // suspends, resumes on whatever thread completes it.
        GlobalScope.launch(Dispatchers.Unconfined) {
            val res = Api.realname(method)
            // State changes and navigation run in the setTimeout callback rather than directly in
            // the resumed coroutine.
            setTimeout(0) {
                submitting = false
                // Any non-null response counts as success. A null response keeps the page open and
                // shows the login hint.
                if (res != null) closePage()
                else tip = "提交失败，请先登录后重试"
            }
        }
    }

    private fun closePage() {
        acquireModule<RouterModule>(RouterModule.MODULE_NAME).closePage()
    }
}

/**
 * Keys here are the values sent to Api.realname, and the first key equals the initial method.
 */
private val METHODS: List<Triple<String, String, String>> = listOf(
    Triple("id_card", "身份证实名", "填写姓名与证件号，人脸核身"),
    Triple("phone_triple", "手机号三要素", "姓名、证件号、手机号一致性校验"),
    Triple("third_party", "第三方认证", "跳转可信认证服务完成核验")
)
