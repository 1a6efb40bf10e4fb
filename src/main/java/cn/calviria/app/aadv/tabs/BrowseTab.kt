/*
 * Renders the browse tab as a scrolling column of tall media cards, one for each JSON object in
 * ctx.browseItems, and shows an empty-state hint when that list is empty. Each card's background
 * comes from coverColor of the item's id. A kind badge and a footer with title, author and likes
 * are drawn absolutely over the card, and a tap passes the same item to ctx.openDetail.
 */
package cn.calviria.app.aadv.tabs

import cn.calviria.app.aadv.Theme
import cn.calviria.app.aadv.base.num
import cn.calviria.app.aadv.base.str
import cn.calviria.app.aadv.pages.MainPage
import cn.calviria.app.aadv.pages.coverColor
import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.directives.vforIndex
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.views.Scroller
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View

fun ViewContainer<*, *>.BrowseTab(ctx: MainPage) {
    View {
        attr { flex(1f); backgroundColor(Theme.BG) }
        Scroller {
            attr { flex(1f) }
            View {
                attr { paddingLeft(12f); paddingRight(12f); paddingBottom(20f) }
                vforIndex({ ctx.browseItems }) { item, _, _ ->
                    MediaPage(ctx, item)
                }
                // Like the list that vforIndex reads, the empty check is read through its lambda.
                vif({ ctx.browseItems.isEmpty() }) { EmptyHint("暂无视频或图片内容") }
            }
        }
    }
}

private fun ViewContainer<*, *>.MediaPage(ctx: MainPage, item: JSONObject) {
    // A missing or non-numeric "id" falls back to 0, so such items all get coverColor(0).
    val id = item.optInt("id", 0).toLong()
    View {
        attr {
            marginTop(12f); height(470f); borderRadius(18f)
            backgroundColor(coverColor(id))
        }
        // 类型标签（右上角）
        View {
            attr {
                // Absolute positioning takes the badge out of the card's flow, so it overlays the
                // top-right corner without pushing the footer.
                positionAbsolute(); top(10f); right(10f)
                paddingLeft(8f); paddingRight(8f); paddingTop(3f); paddingBottom(3f)
                // A radius far above half the height rounds both ends fully into a pill shape.
                borderRadius(999f); backgroundColor(Color(0x8C261F1E))
            }
            Text {
                attr {
                    // Any "kind" other than exactly "work", including an absent one, gets the 资源
                    // label.
                    text(if (item.str("kind") == "work") "作品" else "资源")
                    fontSize(10f); color(Color(0xFFFFFDF8)); fontWeightBold()
                }
            }
        }
        // 底部信息浮层
        View {
            // Pinning left, right and bottom stretches the footer across the card's lower edge.
            attr { positionAbsolute(); left(14f); right(14f); bottom(14f) }
            Text {
                attr {
                    text(item.str("title")); fontSize(15f); fontWeightBold(); color(Color(0xFFFFFDF8))
                }
            }
            Text {
                attr {
                    marginTop(6f)
                    text(item.str("author_name") + " · " + item.num("like_count") + " 赞")
                    fontSize(10.5f); color(Color(0xD9FFFDF8))
                }
            }
            View {
                attr {
                    marginTop(10f)
                    paddingLeft(12f); paddingRight(12f); paddingTop(6f); paddingBottom(6f)
                    borderRadius(999f); backgroundColor(Color(0x47261F1EL))
                }
                Text {
                    attr { text("查看详情 ›"); fontSize(10.5f); color(Color(0xFFFFFDF8)); fontWeightBold() }
                }
            }
        }
        // 整张卡片可点击
        event {
            // The handler sits on the outer card, so taps on the badge or footer also open the
            // detail for this item.
            click { ctx.openDetail(item) }
        }
    }
}
