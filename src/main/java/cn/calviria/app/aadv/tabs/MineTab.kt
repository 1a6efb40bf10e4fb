/*
 * Builds the "mine" tab as Kuikly view-DSL extensions on ViewContainer, and every piece reads its
 * state from the MainPage passed in as ctx. MineTab lays out one scrolling column. At the top is a
 * profile card that switches between ProfileHeader and a signed-out prompt, with a login/logout
 * button under it. Below that are a row of QuickEntry tiles and one MyContentItem card per entry
 * in ctx.myItems. Clicks only forward to MainPage methods, so no state is changed here. Profile
 * and item fields are read from JSONObjects through the str and num helpers.
 */
package cn.calviria.app.aadv.tabs

import cn.calviria.app.aadv.Theme
import cn.calviria.app.aadv.base.num
import cn.calviria.app.aadv.base.str
import cn.calviria.app.aadv.pages.MainPage
import cn.calviria.app.aadv.pages.statusText
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.directives.vforIndex
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.Scroller
import com.tencent.kuikly.core.views.Text

fun ViewContainer<*, *>.MineTab(ctx: MainPage) {
    View {
        attr { flex(1f); backgroundColor(Theme.BG) }
        Scroller {
            attr { flex(1f) }

            View {
                attr {
                    paddingLeft(16f); paddingRight(16f); paddingTop(14f); paddingBottom(28f)
                }

                // 个人信息头部
                View {
                    attr {
                        padding(16f); borderRadius(18f)
                        backgroundColor(Theme.CARD); boxShadow(Theme.CARD_SHADOW)
                    }
                    // The two vif conditions are exact complements, so only one of header or
                    // prompt is shown. ProfileHeader relies on this guard because it force-unwraps
                    // profile.
                    vif({ ctx.profile != null }) { ProfileHeader(ctx) }
                    vif({ ctx.profile == null }) {
                        Text { attr { text("未登录"); fontSize(16f); fontWeightBold(); color(Theme.INK) } }
                        Text { attr { marginTop(6f); text("登录后可分享资源、发布作品并查看审核状态"); fontSize(11f); color(Theme.MUTED) } }
                    }
                    // 登录按钮（若未登录）/ 退出登录（若已登录）
                    View {
                        attr {
                            marginTop(14f); paddingTop(9f); paddingBottom(9f); borderRadius(12f)
                            // The same loggedIn() check picks both the button colour here and its
                            // label below, so the two always agree.
                            backgroundColor(if (ctx.loggedIn()) Theme.CARD_SOFT else Theme.GLOW)
                            allCenter()
                        }
                        Text { attr { text(if (ctx.loggedIn()) "退出登录" else "登录 / 注册"); fontSize(12.5f); fontWeightBold(); color(Theme.INK) } }
                        event { click { ctx.onLoginButton() } }
                    }
                }

                // 数据统计条
                View {
                    attr { marginTop(12f); flexDirectionRow() }
                    QuickEntry(ctx, "我的收藏", "86")
                    QuickEntry(ctx, "我的点赞", "214")
                }

                // 我的内容
                Text { attr { marginTop(22f); text("我的内容"); fontSize(16f); fontWeightBold(); color(Theme.INK) } }

                // Builds one MyContentItem per element of ctx.myItems, and the index arguments are
                // ignored.
                vforIndex({ ctx.myItems }) { item, _, _ -> MyContentItem(ctx, item) }

                // The empty hint needs both conditions. A signed-out user with no items sees only
                // the heading, with no hint under it.
                vif({ ctx.loggedIn() && ctx.myItems.isEmpty() }) {
                    EmptyHint("还没有发布过内容，点下方发布按钮开始")
                }
            }
        }
    }
}

private fun ViewContainer<*, *>.ProfileHeader(ctx: MainPage) {
    // This throws if profile is null, so call it only under the profile != null guard in MineTab.
    val p = ctx.profile!!
    View {
        attr { flexDirectionRow() }
        View {
            attr {
                size(56f, 56f); borderRadius(28f); backgroundColor(Theme.MINT); allCenter()
            }
            // The avatar shows the first character of the nickname. An empty nickname leaves the
            // circle blank.
            Text { attr { text(p.str("nickname").take(1)); fontSize(20f); fontWeightBold(); color(Theme.INK) } }
        }
        View {
            attr { marginLeft(12f); flex(1f) }
            Text { attr { text(p.str("nickname")); fontSize(17f); fontWeightBold(); color(Theme.INK) } }
            Text {
                attr { marginTop(4f)
                    // Maps realnameStatus to a label, so "pending" shows 认证中, and any value
                    // outside the three known ones falls back to 未实名认证.
                    text(when (p.str("realnameStatus")) {
                        "verified" -> "已认证"; "rejected" -> "认证未通过"; "pending" -> "认证中"
                        else -> "未实名认证" })
                    fontSize(10.5f); color(Theme.MUTED); }
                // 点击实名状态进入实名认证页
                event { click { ctx.openRealname() } }
            }
        }
    }
}

private fun ViewContainer<*, *>.QuickEntry(ctx: MainPage, label: String, count: String) {
    View {
        attr {
            // Every tile gets a right margin, the last one included.
            flex(1f); marginRight(10f); padding(12f); borderRadius(12f)
            backgroundColor(Theme.CARD_SOFT)
        }
        Text { attr { text(count); fontSize(16f); fontWeightBold(); color(Theme.INK) } }
        Text { attr { marginTop(2f); text(label); fontSize(10f); color(Theme.MUTED) } }
    }
}

private fun ViewContainer<*, *>.MyContentItem(ctx: MainPage, item: JSONObject) {
    View {
        attr { marginTop(10f); padding(12f); borderRadius(Theme.RADIUS_CARD); backgroundColor(Theme.CARD); boxShadow(Theme.CARD_SHADOW) }
        View {
            attr { flexDirectionRow() }
            Text { attr { text(item.str("title")); fontSize(13f); fontWeightBold(); color(Theme.INK); flex(1f) } }
            View {
                attr {
                    paddingLeft(8f); paddingRight(8f); paddingTop(3f); paddingBottom(3f); borderRadius(7f)
                    // Only the pill colour is chosen here: "online" gives MINT, "rejected" gives
                    // PINK, and anything else, "pending" for example, gives GLOW_SOFT. The text
                    // comes from statusText.
                    backgroundColor(when (item.str("status")) { "online" -> Theme.MINT; "rejected" -> Theme.PINK; else -> Theme.GLOW_SOFT })
                    marginLeft(8f)
                }
                Text { attr { text(statusText(item.str("status"))); fontSize(10f); color(Theme.INK); fontWeightBold() } }
            }
        }
        Text {
            attr { marginTop(6f)
                // Only kind "work" is labelled 作品, and every other value is labelled 资源.
                text("${if (item.str("kind")=="work") "作品" else "资源"} · ${item.num("view_count")} 浏览")
                fontSize(10.5f); color(Theme.MUTED) }
        }
        // 驳回状态显示原因
        if (item.str("status") == "rejected" && item.str("reject_reason").isNotEmpty()) {
            Text {
                attr { marginTop(8f); text("驳回原因：${item.str("reject_reason")}")
                    fontSize(10.5f); color(Theme.DANGER) }
            }
        }
        // The whole card is clickable and hands the item's JSONObject as-is to openDetail.
        event { click { ctx.openDetail(item) } }
    }
}
