/*
 * A Kuikly page that logs a user in with a phone number and an SMS code. Two inputs copy their
 * text into observable fields, and the button titles and the tip line read those fields, so they
 * redraw when the fields change. Each tap on a button starts a coroutine for the network call. Its
 * result comes back through a zero-delay page timer, which clears the busy flag and then either
 * sets the tip or closes the page. AkCoreSetup supplies the page's external modules and is
 * initialized in created.
 */
package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme
import cn.calviria.app.aadv.calviria.AkCoreSetup
import cn.calviria.core.access.coreLoginWithSms
import cn.calviria.core.sms.coreSendSms
import cn.calviria.core.ui.AkView
import com.tencent.kuikly.core.annotations.Page
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.module.RouterModule
import com.tencent.kuikly.core.pager.Pager
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.timer.setTimeout
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.Input
import com.tencent.kuikly.core.views.compose.Button
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** 登录页 */
@Page("login")
class LoginPage : Pager() {
    /**
     * phone and code are written only by the inputs' textDidChange handlers, and sendSms and
     * doLogin read their values from here.
     */
    private var phone by observable("")
    private var code by observable("")
    /**
     * tip is shared by validation and by both request results, so the last writer wins. An empty
     * string hides the tip line.
     */
    private var tip by observable("")
    /**
     * sending and submitting are set before a coroutine starts and cleared only in its timer
     * callback, so repeated taps during a request return early.
     */
    private var sending by observable(false)
    private var submitting by observable(false)

    override fun createExternalModules(): Map<String, Module> = AkCoreSetup.externalModules()

    override fun created() {
        super.created()
        AkCoreSetup.init(this)
    }

    override fun body(): ViewContainer<*, *>.() -> Unit = {
        AkView {
            attr {
                // 撑满页面
                flex(1f)
                backgroundColor(Theme.BG)
            }
            View {
                attr {
                    // 避开顶部状态栏
                    paddingTop(pagerData.statusBarHeight + 40f)
                    paddingLeft(24f)
                    paddingRight(24f)
                }

                Text {
                    attr {
                        text("登录火匣儿")
                        fontSize(24f)
                        fontWeightBold()
                        color(Theme.INK)
                    }
                }
                Text {
                    attr {
                        marginTop(8f)
                        text("登录后可分享资源、发布作品")
                        fontSize(12f)
                        color(Theme.MUTED)
                    }
                }

                // —— 手机号 —— //
                Field("手机号") {
                    Input {
                        attr {
                            placeholder("请输入手机号")
                            fontSize(14f)
                            color(Theme.INK)
                            placeholderColor(Theme.PLACEHOLDER)
                        }
                        event { textDidChange { phone = it.text } }
                    }
                }

                // —— 验证码 + 获取按钮 —— //
                Field("验证码") {
                    Input {
                        attr {
                            placeholder("6 位验证码")
                            fontSize(14f)
                            color(Theme.INK)
                            placeholderColor(Theme.PLACEHOLDER)
                        }
                        event { textDidChange { code = it.text } }
                    }
                    Button {
                        attr {
                            width(96f); height(34f); borderRadius(10f)
                            backgroundColor(Theme.CARD_SOFT); allCenter()
                            titleAttr {
                                // This title reads sending, so it switches to the sending label
                                // while a send request is running.
                                text(if (sending) "发送中" else "获取验证码")
                                fontSize(11f); color(Theme.INK); fontWeightBold()
                            }
                        }
                        // The button itself stays tappable, and sendSms ignores repeat taps.
                        event { click { sendSms() } }
                    }
                }

                // vif re-evaluates tip, so the error line appears or disappears without rebuilding
                // the rest of the form.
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

                // —— 登录 —— //
                Button {
                    attr {
                        marginTop(24f); height(46f); borderRadius(14f)
                        backgroundColor(Theme.GLOW); allCenter()
                        titleAttr {
                            text(if (submitting) "登录中…" else "登录")
                            fontSize(14f); color(Theme.INK); fontWeightBold()
                        }
                    }
                    event { click { doLogin() } }
                }

                Text {
                    attr {
                        marginTop(16f)
                        text("登录即表示同意《用户协议》与《隐私政策》")
                        fontSize(10f)
                        color(Theme.MUTED)
                    }
                }
            }
        }
    }

    /** 发送短信验证码 */
    private fun sendSms() {
        // Only the length is checked. "123456" passes, "12345" sets the tip and stops, and no
        // digit check is made.
        if (phone.length < 6) {
            tip = "请输入正确的手机号"; return
        }
        // Validation runs before the busy check, so a short number still shows its tip while a
        // send is in flight.
        if (sending) return
        sending = true
        // Dispatchers.Unconfined starts the coroutine on the calling thread until its first
        // suspension.
        GlobalScope.launch(Dispatchers.Unconfined) {
            // A thrown exception counts as a failed send.
            val sent = runCatching { coreSendSms(phone) }.getOrDefault(false)
            // The state writes run in a page timer callback, not directly in the coroutine.
            setTimeoutLogin(0) {
                sending = false; tip = if (sent) "验证码已发送" else "验证码发送失败，请稍后重试"
            }
        }
    }

    /** 登录 + 回前页 */
    private fun doLogin() {
        // Unlike sendSms, this rejects whitespace-only input but accepts a phone of any nonblank
        // length. The code's length is not checked.
        if (phone.isBlank() || code.isBlank()) {
            tip = "请填写手机号与验证码"; return
        }
        if (submitting) return
        submitting = true
        GlobalScope.launch(Dispatchers.Unconfined) {
            // Any exception is turned into null, so a thrown error and a null result both lead to
            // the failure tip.
            val access = runCatching { coreLoginWithSms(phone, code) }.getOrNull()
            setTimeoutLogin(0) {
                submitting = false
                if (access != null) {
                    // 登录成功后关闭当前页
                    acquireModule<RouterModule>(RouterModule.MODULE_NAME).closePage()
                } else {
                    tip = "登录失败，请检查验证码"
                }
            }
        }
    }

    private fun setTimeoutLogin(delay: Int, block: () -> Unit) {
        // The timer is registered under this page's pagerId.
        setTimeout(pagerId, delay, block)
    }
}

/**
 * Lays out a caption and then a 48-high card. The card is the receiver of content, so its children
 * sit in a row and are centred vertically.
 */
internal fun ViewContainer<*, *>.Field(label: String, content: ViewContainer<*, *>.() -> Unit) {
    Text {
        attr {
            marginTop(18f)
            text(label)
            fontSize(12f)
            color(Theme.INK2)
            fontWeightBold()
        }
    }
    View {
        attr {
            marginTop(8f)
            height(48f)
            borderRadius(Theme.RADIUS_FIELD)
            backgroundColor(Theme.CARD)
            paddingLeft(14f)
            paddingRight(10f)
            flexDirectionRow()
            alignItemsCenter()
        }
        // content runs with the card as its receiver, so the caller's Input and Button are placed
        // inside the centred row.
        content(this)
    }
}
