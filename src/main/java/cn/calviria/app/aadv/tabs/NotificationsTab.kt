/*
 * Builds the notifications tab: a bold header row above a scrolling list whose content depends on
 * the page's login state and its notification items. The tab reads ctx.loggedIn() and
 * ctx.notifItems through directive lambdas. It renders one card per item through NotificationItem,
 * which turns each JSON object's type, title and body fields into a labelled card.
 */
package cn.calviria.app.aadv.tabs

import cn.calviria.app.aadv.Theme
import cn.calviria.app.aadv.base.str
import cn.calviria.app.aadv.pages.MainPage
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.directives.vfor
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.views.Scroller
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View

/** 消息 tab：展示通知列表。 */
fun ViewContainer<*, *>.NotificationsTab(ctx: MainPage) {
    View {
        attr { flex(1f); backgroundColor(Theme.BG) }
        View { // header
            attr {
                paddingLeft(16f); paddingRight(16f); paddingTop(14f); paddingBottom(6f)
                flexDirectionRow()
            }
            Text {
                attr { text("消息"); fontSize(20f); fontWeightBold(); color(Theme.INK); flex(1f) }
            }
        }
        Scroller {
            attr { flex(1f) }
            View {
                attr { paddingLeft(16f); paddingRight(16f); paddingBottom(24f) }
                // Shown only when logged out. The hint below requires loggedIn(), so the two hints
                // never appear together.
                vif({ !ctx.loggedIn() }) {
                    EmptyHint("登录后查看审核结果与互动消息")
                }
                // Items render whatever the login state, and an empty list renders nothing here.
                vfor({ ctx.notifItems }) { item ->
                    NotificationItem(item)
                }
                // Both checks are needed: the logged-out case already shows the login hint, so
                // this one covers only a logged-in user with no items.
                vif({ ctx.loggedIn() && ctx.notifItems.isEmpty() }) {
                    EmptyHint("暂时没有新消息")
                }
            }
        }
    }
}

private fun ViewContainer<*, *>.NotificationItem(item: JSONObject) {
    View {
        attr {
            marginTop(10f); padding(14f); borderRadius(Theme.RADIUS_CARD)
            backgroundColor(Theme.CARD)
            boxShadow(Theme.CARD_SHADOW)
        }
        View {
            attr { flexDirectionRow() }
            View {
                attr {
                    paddingLeft(8f); paddingRight(8f); paddingTop(3f); paddingBottom(3f); borderRadius(7f)
                    backgroundColor(Theme.SKY); marginRight(8f)
                }
                Text {
                    attr {
                        // Maps type to a badge label. "review" and "follow" each get their own
                        // label, and any other value falls back to the interaction label.
                        text(when (item.str("type")) { "review" -> "审核"; "follow" -> "关注"; else -> "互动" })
                        fontSize(10f); color(Theme.INK); fontWeightBold()
                    }
                }
            }
            Text {
                attr { text(item.str("title")); fontSize(13f); fontWeightBold(); color(Theme.INK) }
            }
        }
        Text {
            attr { marginTop(8f); text(item.str("body")); fontSize(11.5f); color(Theme.INK2) }
        }
    }
}
