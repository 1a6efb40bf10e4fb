/*
 * Shows one content item on the Kuikly "detail" page, chosen by the "id" page parameter, together
 * with its comments and a fixed bottom bar for collecting, liking, reporting and sending a
 * comment. On creation it initialises AkCoreSetup and loads the item and its first comments. Every
 * time the page appears it fetches the comments again. Each network call runs in a GlobalScope
 * coroutine on Dispatchers.Unconfined, and its result is written to observable fields inside a
 * setTimeout(0) callback, which makes the bound views update. All actions share one tip field for
 * their messages, so the message on screen comes from whichever call finished last.
 */
package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme.BG
import cn.calviria.app.aadv.Theme.CARD
import cn.calviria.app.aadv.Theme.CARD_SHADOW
import cn.calviria.app.aadv.Theme.CARD_SOFT
import cn.calviria.app.aadv.Theme.DANGER
import cn.calviria.app.aadv.Theme.GLOW
import cn.calviria.app.aadv.Theme.GOLD
import cn.calviria.app.aadv.Theme.INK
import cn.calviria.app.aadv.Theme.INK2
import cn.calviria.app.aadv.Theme.MUTED
import cn.calviria.app.aadv.Theme.PLACEHOLDER
import cn.calviria.app.aadv.Theme.RADIUS_CARD
import cn.calviria.app.aadv.calviria.AkCoreSetup
import cn.calviria.app.aadv.api.Api
import cn.calviria.app.aadv.base.arr
import cn.calviria.app.aadv.base.num
import cn.calviria.app.aadv.base.setTimeout
import cn.calviria.app.aadv.base.str
import cn.calviria.app.aadv.base.toObjList
import cn.calviria.core.ui.AkView
import com.tencent.kuikly.core.annotations.Page
import com.tencent.kuikly.core.base.ViewBuilder
import com.tencent.kuikly.core.directives.vfor
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.module.RouterModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.pager.Pager
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.reactive.handler.observableList
import com.tencent.kuikly.core.views.Input
import com.tencent.kuikly.core.views.Scroller
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import cn.calviria.app.aadv.Theme
import com.tencent.kuikly.core.base.ViewContainer

/**
 * The route name is "detail". openReport opens "report" by putting the content id under "id",
 * which is the same key this page reads its own id from.
 */
@Page("detail")
class DetailPage : Pager() {
    /**
     * Null until load() finishes. Every binding reads it through item?., so the page renders
     * placeholders such as the "加载中…" title instead of failing.
     */
    private var item by observable<JSONObject?>(null)
    /**
     * Replaced as a whole list through diffUpdate on each fetch, never appended to one item at a
     * time.
     */
    private var comments by observableList<JSONObject>()
    /**
     * The shown code sets this only from a like response, so the label starts as "点赞" each time
     * the page opens.
     */
    private var liked by observable(false)
    private var collected by observable(false)
    /**
     * Holds the draft comment and is bound two ways to the Input: textDidChange writes it, and
     * text(commentText) reads it.
     */
    private var commentText by observable("")
    /**
     * One message line shared by like, collect, follow and comment. Each success clears it and
     * each failure overwrites it.
     */
    private var tip by observable("")
    /**
     * optInt falls back to 0 when "id" is missing. loadComments skips any id of 0 or below, but
     * load and the action methods send the id unchanged.
     */
    private val contentId by lazy { pagerData.params.optInt("id", 0).toLong() }

    override fun createExternalModules(): Map<String, Module> = AkCoreSetup.externalModules()

    /**
     * AkCoreSetup.init(this) runs before load(), so the first requests are made only after setup
     * has run on this page.
     */
    override fun created() {
        super.created()
        AkCoreSetup.init(this)
        load()
    }

    /**
     * Fetches the comments again whenever the page becomes visible, for example on returning from
     * the report page. On the first appearance this overlaps with the fetch in load(), and
     * whichever completes later sets the list.
     */
    override fun pageDidAppear() {
        super.pageDidAppear()
        loadComments()
    }

    /**
     * Awaits the detail and then the comments, one after the other in the same coroutine, so
     * nothing changes on screen until both calls return. A null detail leaves item null, and the
     * page keeps its loading placeholders. A null comment response becomes an empty list.
     */
    private fun load() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val detail = Api.contentDetail(contentId)
            val list = Api.comments(contentId, size = 20)?.arr("list")?.toObjList() ?: emptyList()
            // Both assignments run in one callback, so the item and its comments appear on screen
            // together.
            setTimeout(0) {
                item = detail
                comments.diffUpdate(list)
            }
        }
    }

    private fun loadComments() {
        if (contentId <= 0L) return
        GlobalScope.launch(Dispatchers.Unconfined) {
            val list = Api.comments(contentId, size = 20)?.arr("list")?.toObjList() ?: emptyList()
            setTimeout(0) {
                comments.diffUpdate(list)
            }
        }
    }

    /**
     * The column is padded by the status bar height and holds three parts: a 48-high back header,
     * a Scroller with the content, and a bottom bar. The bar sits outside the Scroller, so it
     * stays in place while the content scrolls.
     */
    override fun body(): ViewBuilder {
        return {
            AkView {
                attr {
                    flex(1f)
                    backgroundColor(BG)
                }
                View {
                    attr {
                        flex(1f)
                        paddingTop(pagerData.statusBarHeight)
                        flexDirectionColumn()
                    }

                    View {
                        attr {
                            height(48f)
                            paddingLeft(16f)
                            flexDirectionRow()
                            alignItemsCenter()
                        }
                        Text {
                            attr {
                                text("‹ 返回")
                                fontSize(13f)
                                color(INK2)
                                fontWeightBold()
                            }
                        }
                        // The click handler is on the header row, so the whole 48-high strip
                        // closes the page, not only the text.
                        event {
                            click {
                                close()
                            }
                        }
                    }

                    Scroller {
                        attr {
                            flex(1f)
                        }
                        View {
                            attr {
                                paddingLeft(16f)
                                paddingRight(16f)
                                paddingBottom(24f)
                            }

                            View {
                                attr {
                                    height(200f)
                                    borderRadius(18f)
                                    // The colour depends only on contentId, so the cover is drawn
                                    // before the detail arrives.
                                    backgroundColor(coverColor(contentId))
                                }
                                View {
                                    attr {
                                        positionAbsolute()
                                        left(12f)
                                        top(12f)
                                        paddingLeft(8f)
                                        paddingRight(8f)
                                        paddingTop(3f)
                                        paddingBottom(3f)
                                        borderRadius(7f)
                                        backgroundColor(CARD)
                                    }
                                    Text {
                                        attr {
                                            // Only a kind of exactly "work" shows "作品". Any other
                                            // value, or a null item while loading, shows "资源".
                                            text(if (item?.str("kind") == "work") "作品" else "资源")
                                            fontSize(10f)
                                            color(INK)
                                            fontWeightBold()
                                        }
                                    }
                                }
                                // The badge is placed absolutely in the top-right corner of the
                                // cover. It appears only when source is exactly "official".
                                vif({ item?.str("source") == "official" }) {
                                    View {
                                        attr {
                                            positionAbsolute()
                                            right(12f)
                                            top(12f)
                                            paddingLeft(8f)
                                            paddingRight(8f)
                                            paddingTop(3f)
                                            paddingBottom(3f)
                                            borderRadius(999f)
                                            backgroundColor(GLOW)
                                        }
                                        Text {
                                            attr {
                                                text("★ 官标")
                                                fontSize(10f)
                                                color(INK)
                                                fontWeightBold()
                                            }
                                        }
                                    }
                                }
                            }

                            Text {
                                attr {
                                    marginTop(14f)
                                    text(item?.str("title") ?: "加载中…")
                                    fontSize(20f)
                                    fontWeightBold()
                                    color(INK)
                                }
                            }
                            Text {
                                attr {
                                    marginTop(8f)
                                    text(item?.str("summary") ?: "")
                                    fontSize(12.5f)
                                    color(INK2)
                                }
                            }
                            Text {
                                attr {
                                    marginTop(10f)
                                    // The separator is always added. With no item loaded the text
                                    // is typeNames("") + "  ·  " + "", so the separator shows on
                                    // its own.
                                    text(typeNames(item?.str("type_keys") ?: "") + "  ·  " + (item?.str("platform_keys") ?: ""))
                                    fontSize(10.5f)
                                    color(MUTED)
                                }
                            }

                            // The AI card is shown only when work_form is exactly "software".
                            // Inside it the percentage falls back to 0, so it reads "AI 完成度 0%"
                            // when no value is read.
                            vif({ item?.str("work_form") == "software" }) {
                                View {
                                    attr {
                                        marginTop(12f)
                                        padding(14f)
                                        borderRadius(RADIUS_CARD)
                                        backgroundColor(CARD)
                                        boxShadow(CARD_SHADOW)
                                    }
                                    Text {
                                        attr {
                                            text("AI 完成度 ${item?.num("ai_percent") ?: 0}%")
                                            fontSize(13f)
                                            fontWeightBold()
                                            color(INK)
                                        }
                                    }
                                    Text {
                                        attr {
                                            marginTop(6f)
                                            text(item?.str("ai_note") ?: "")
                                            fontSize(11.5f)
                                            color(INK2)
                                        }
                                    }
                                }
                            }

                            View {
                                attr {
                                    marginTop(12f)
                                    padding(14f)
                                    borderRadius(RADIUS_CARD)
                                    backgroundColor(CARD)
                                    boxShadow(CARD_SHADOW)
                                }
                                Text {
                                    attr {
                                        text("图文详情")
                                        fontSize(13f)
                                        fontWeightBold()
                                        color(INK)
                                    }
                                }
                                Text {
                                    attr {
                                        marginTop(8f)
                                        text(item?.str("body") ?: "")
                                        fontSize(12.5f)
                                        color(INK2)
                                    }
                                }
                            }

                            // The click handler is on the whole author row, so tapping the name
                            // also calls followAuthor, not only the "关注" label.
                            View {
                                attr {
                                    marginTop(12f)
                                    padding(14f)
                                    borderRadius(RADIUS_CARD)
                                    backgroundColor(CARD)
                                    flexDirectionRow()
                                    alignItemsCenter()
                                }
                                Text {
                                    attr {
                                        text(item?.str("author_name") ?: "")
                                        fontSize(12.5f)
                                        fontWeightBold()
                                        color(INK)
                                        flex(1f)
                                    }
                                }
                                Text {
                                    attr {
                                        text("关注")
                                        fontSize(11f)
                                        color(GOLD)
                                        fontWeightBold()
                                    }
                                }
                                event {
                                    click {
                                        followAuthor()
                                    }
                                }
                            }

                            Text {
                                attr {
                                    marginTop(18f)
                                    // This counts the list held on the page, which was requested
                                    // with size = 20. It is not a total read from the response.
                                    text("评论 " + comments.size)
                                    fontSize(14f)
                                    fontWeightBold()
                                    color(INK)
                                }
                            }
                            vif({ comments.isEmpty() }) {
                                Text {
                                    attr {
                                        marginTop(8f)
                                        text("还没有评论，说两句吧")
                                        fontSize(11f)
                                        color(MUTED)
                                    }
                                }
                            }
                            // Each entry is a comment object from the response's "list" array. Its
                            // author_name and content are read directly, with no fallback.
                            vfor({ comments }) { c ->
                                View {
                                    attr {
                                        marginTop(10f)
                                        padding(12f)
                                        borderRadius(14f)
                                        backgroundColor(CARD_SOFT)
                                    }
                                    Text {
                                        attr {
                                            text(c.str("author_name"))
                                            fontSize(11.5f)
                                            fontWeightBold()
                                            color(INK)
                                        }
                                    }
                                    Text {
                                        attr {
                                            marginTop(4f)
                                            text(c.str("content"))
                                            fontSize(11.5f)
                                            color(INK2)
                                        }
                                    }
                                }
                            }
                            // The error line is shown whenever tip is non-empty. A successful
                            // action resets tip.
                            vif({ tip.length > 0 }) {
                                Text {
                                    attr {
                                        marginTop(10f)
                                        text(tip)
                                        fontSize(11f)
                                        color(DANGER)
                                    }
                                }
                            }
                        }
                    }

                    View {
                        attr {
                            height(62f)
                            paddingLeft(12f)
                            paddingRight(12f)
                            flexDirectionRow()
                            alignItemsCenter()
                            backgroundColor(CARD)
                        }
                        View {
                            attr {
                                flex(1f)
                                height(38f)
                                borderRadius(12f)
                                backgroundColor(CARD_SOFT)
                                paddingLeft(10f)
                                allCenter()
                            }
                            // The field fills the rounded box that wraps it. That box is the only
                            // part of the bar with flex(1f), so it takes the width left over after
                            // the four actions.
                            Input {
                                attr {
                                    flex(1f)
                                    fontSize(12f)
                                    color(INK)
                                    placeholder("说点什么…")
                                    placeholderColor(PLACEHOLDER)
                                    // Bound to commentText, so clearing it after a send empties
                                    // the field.
                                    text(commentText)
                                }
                                event {
                                    textDidChange {
                                        // Every keystroke updates commentText. submitComment reads
                                        // this value, not the native field.
                                        commentText = it.text
                                    }
                                }
                            }
                        }
                        // The labels are passed as lambdas so that BottomAction reads collected
                        // and liked inside attr, and the text changes with them.
                        BottomAction({ if (collected) "已收藏" else "收藏" }) {
                            toggleCollect()
                        }
                        BottomAction({ if (liked) "已赞" else "点赞" }) {
                            toggleLike()
                        }
                        BottomAction({ "投诉" }) {
                            openReport()
                        }
                        BottomAction({ "发送" }) {
                            submitComment()
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the page through the router module. No state is saved or handed back.
     */
    private fun close() {
        acquireModule<RouterModule>(RouterModule.MODULE_NAME).closePage()
    }

    /**
     * The like state is not flipped locally before the request. liked takes the response's
     * "active" flag, with false as the default. Repeated taps each send a request, and the label
     * ends on whichever response arrives last. A null response shows the login message and leaves
     * liked unchanged.
     */
    private fun toggleLike() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val res = Api.like(contentId)
            setTimeout(0) {
                if (res != null) {
                    liked = res.optBoolean("active", false)
                    tip = ""
                } else {
                    tip = "请先登录"
                }
            }
        }
    }

    /**
     * Works the same way as toggleLike, but sets collected from the collect response's "active"
     * flag.
     */
    private fun toggleCollect() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val res = Api.collect(contentId)
            setTimeout(0) {
                if (res != null) {
                    collected = res.optBoolean("active", false)
                    tip = ""
                } else {
                    tip = "请先登录"
                }
            }
        }
    }

    private fun followAuthor() {
        // Returns without a request or a message while item is null, so a tap on the author row
        // before the detail loads does nothing.
        val uid = item?.str("user_id") ?: return
        GlobalScope.launch(Dispatchers.Unconfined) {
            val res = Api.follow(uid)
            setTimeout(0) {
                // Only failure is shown. A successful follow only clears an earlier tip.
                if (res == null) {
                    tip = "关注失败，请先登录"
                } else {
                    tip = ""
                }
            }
        }
    }

    /**
     * The text is trimmed first, so input that is empty or only spaces is ignored, and "  hi " is
     * sent as "hi". The draft is read once before the request.
     */
    private fun submitComment() {
        val text = commentText.trim()
        if (text.isEmpty()) return
        GlobalScope.launch(Dispatchers.Unconfined) {
            val res = Api.comment(contentId, text)
            setTimeout(0) {
                // On success the draft is cleared even if more was typed while the request ran. On
                // failure the draft stays so it can be sent again.
                if (res != null) {
                    commentText = ""
                    tip = ""
                    // Fetches the comments again instead of adding the sent comment locally, so
                    // the list and its count come from the server.
                    loadComments()
                } else {
                    tip = "评论失败，请先登录"
                }
            }
        }
    }

    /**
     * Opens the report page with this page's contentId under "id". This page stays underneath and
     * refreshes its comments in pageDidAppear when it is shown again.
     */
    private fun openReport() {
        val params = JSONObject()
        params.put("id", contentId)
        acquireModule<RouterModule>(RouterModule.MODULE_NAME).openPage("report", params)
    }
}

/**
 * Click is attached to the 62-high padded View, so the whole cell, not only the label, responds.
 * The label is read inside attr, so it follows the state that it reads.
 */
internal fun ViewContainer<*, *>.BottomAction(label: () -> String, onClick: () -> Unit) {
    // The padding is uneven, 10 on the left and 4 on the right, and height 62 matches the bar.
    // Cells sit side by side with no width of their own, so each is as wide as its label.
    View { attr { paddingLeft(10f); paddingRight(4f); height(62f); allCenter() }
        Text { attr { text(label()); fontSize(11f); color(Theme.INK2); fontWeightBold() } }
        // onClick runs directly on the click. Every caller here starts its own coroutine, so the
        // handler returns at once.
        event { click { onClick() } }
    }
}
