/*
 * Builds the app's main screen: four switchable tabs, a bottom bar with a raised publish button,
 * and small formatters for content cards. MainPage holds observable state (selected tab, a login
 * tick, one list per tab, the profile) that the tab views read. Each load function fetches from
 * Api in a GlobalScope coroutine, then applies the result through setTimeout(0) and diffUpdate.
 * created loads the public home and browse lists. Notifications and the user's own content load
 * only when logged in, again on each pageDidAppear, and on the first visit to their tab.
 */
package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme
import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.compose.Button
import cn.calviria.app.aadv.calviria.AkCoreSetup
import cn.calviria.app.aadv.api.Api
import cn.calviria.app.aadv.base.arr
import cn.calviria.app.aadv.base.setTimeout
import cn.calviria.app.aadv.base.str
import cn.calviria.app.aadv.base.toObjList
import cn.calviria.app.aadv.tabs.BrowseTab
import cn.calviria.app.aadv.tabs.HomeTab
import cn.calviria.app.aadv.tabs.MineTab
import cn.calviria.app.aadv.tabs.NotificationsTab
import cn.calviria.core.access.currentAccess
import cn.calviria.core.access.logoutCoreAccess
import cn.calviria.core.ui.AkView
import com.tencent.kuikly.core.annotations.Page
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.module.RouterModule
import com.tencent.kuikly.core.pager.Pager
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.reactive.handler.observableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Tab indices compared against MainPage.tab. The messages tab uses the literal 3, and the publish
 * slot between browse and messages owns no index, so tapping it never changes tab.
 */
private const val TAB_HOME = 0
private const val TAB_BROWSE = 1
private const val TAB_MINE = 4

/**
 * Reads the numeric id and falls back to 0 when the key is absent, so openDetail sends 0 for an
 * item without an id.
 */
internal fun JSONObject.longId(): Long = optLong("id", 0)

/**
 * 底部 TabBar：发现 · 浏览 · 发布 · 消息 · 我的。
 * 中间发布按钮凸起，点击调用 openPublish，不选中任何 tab。
 */
internal fun ViewContainer<*, *>.MainTabBar(ctx: MainPage) {
    View {
        attr {
            height(64f)
            flexDirectionRow()
            backgroundColor(Theme.CARD)
        }
        TabItem(ctx, TAB_HOME, "发现")
        TabItem(ctx, TAB_BROWSE, "浏览")
        // 中间：凸起的发布按钮
        View {
            attr {
                flex(1f)
                allCenter()
                paddingTop(6f)
            }
            // This button sits outside TabItem, so it only calls openPublish and never becomes the
            // selected tab.
            Button {
                attr {
                    size(46f, 46f)
                    borderRadius(14f)
                    backgroundColor(Theme.GLOW)
                    // The negative margin pulls the button 14 points upward, past the container's
                    // 6-point top padding, so it rises above the 64-point bar.
                    marginTop(-14f)
                    allCenter()
                    titleAttr {
                        text("+")
                        fontSize(22f)
                        color(Theme.INK)
                        fontWeightBold()
                    }
                }
                event {
                    click { ctx.openPublish() }
                }
            }
            Text {
                attr {
                    marginTop(2f)
                    fontSize(10f)
                    color(Theme.MUTED)
                    text("发布")
                }
            }
        }
        TabItem(ctx, 3, "消息")
        TabItem(ctx, TAB_MINE, "我的")
    }
}

/**
 * Each tab takes an equal flex share of the row. The label colour is computed inside attr from
 * ctx.tab, so changing the tab recolours the labels. A click hands the index to selectTab, which
 * may also start a lazy load.
 */
private fun ViewContainer<*, *>.TabItem(ctx: MainPage, index: Int, label: String) {
    View {
        attr {
            flex(1f)
            allCenter()
            paddingTop(14f)
        }
        Text {
            attr {
                fontSize(12f)
                text(label)
                color(if (ctx.tab == index) Theme.INK else Theme.MUTED)
                fontWeightBold()
            }
        }
        event {
            click { ctx.selectTab(index) }
        }
    }
}

/** 封面底色：按 id 对 5 取模轮转。 */
fun coverColor(id: Long): Color {
    // Kotlin's % keeps the dividend's sign. Id 7 gives 2 and the third colour, id 10 gives 0 and
    // the first, and a negative id such as -3 gives -3 and falls to else.
    return when ((id % 5).toInt()) {
        0 -> Color(0xFF6FD8CDL)
        1 -> Color(0xFFFFC39AL)
        2 -> Color(0xFFC9B8FFL)
        3 -> Color(0xFFFFE49AL)
        else -> Color(0xFFA9ECC9L)
    }
}

/** comma-separated type keys → 展示名；空串为“未分类”。 */
fun typeNames(csv: String): String =
    if (csv.isEmpty()) "未分类" else csv.split(',').joinToString(" · ") {
        // Keys are matched exactly as split, with no trimming. For example, "ai_tool,tutorial"
        // becomes "AI 工具 · 教程", and an unknown key is shown as it is.
        when (it) {
            "ai_feature" -> "AI 特色"; "ai_tool" -> "AI 工具"; "skills" -> "Skills"
            "open_source" -> "开源项目"; "tutorial" -> "教程"; else -> it
        }
    }

/**
 * An unrecognised status, including an empty one, is returned unchanged.
 */
fun statusText(status: String): String = when (status) {
    "online" -> "已上架"
    "pending" -> "待审核"
    "rejected" -> "已驳回"
    "draft" -> "草稿"
    else -> status
}

@Page("main")
class MainPage : Pager() {
    /**
     * Starts on the home tab. body and TabItem both read it, so assigning it swaps the visible tab
     * and recolours the labels.
     */
    internal var tab by observable(TAB_HOME)
    // 该计数用于触发登录状态相关的刷新。
    internal var loginTick by observable(0)

    /**
     * Filled by loadHome with up to 20 items, filtered by homeType.
     */
    internal var homeItems by observableList<JSONObject>()
    // 分区，空串表示不按分区筛选
    internal var homeType by observable("")
    internal var browseItems by observableList<JSONObject>()
    internal var notifItems by observableList<JSONObject>()
    internal var myItems by observableList<JSONObject>()
    // 个人资料
    internal var profile by observable<JSONObject?>(null)

    override fun createExternalModules(): Map<String, Module> = AkCoreSetup.externalModules()

    /**
     * Runs AkCoreSetup.init before any request, then starts the two public loads. The login-only
     * lists are skipped when there is no current access, so a logged-out start makes only the two
     * content-list requests.
     */
    override fun created() {
        super.created()
        AkCoreSetup.init(this)
        loadHome()
        loadBrowse()
        if (loggedIn()) {
            loadNotifications()
            loadMine()
        }
    }

    /**
     * Runs each time the page becomes visible again, for example after returning from a page
     * opened through RouterModule. Bumping loginTick re-evaluates every view that reads
     * loggedIn(). The login-only lists reload whenever access exists, even when they are already
     * filled.
     */
    override fun pageDidAppear() {
        super.pageDidAppear()
        loginTick++
        if (loggedIn()) {
            loadNotifications()
            loadMine()
        }
    }

    // Reads loginTick, so views that read the login state refresh when it is bumped.
    internal fun loggedIn(): Boolean = loginTick >= 0 && currentAccess != null

    /**
     * Notifications or own content load only on a visit to a tab whose list is empty. A filled
     * list stays as it is until pageDidAppear reloads it.
     */
    internal fun selectTab(index: Int) {
        tab = index
        if (index == 3 && notifItems.isEmpty()) loadNotifications()
        if (index == TAB_MINE && myItems.isEmpty()) loadMine()
    }

    /**
     * Logged-out users are sent to login instead of to publish. PublishPage checks the login again
     * on its own.
     */
    internal fun openPublish() {
        if (!loggedIn()) {
            openLogin()
            return
        }
        acquireModule<RouterModule>(RouterModule.MODULE_NAME).openPage("publish", JSONObject())
    }

    internal fun openLogin() {
        acquireModule<RouterModule>(RouterModule.MODULE_NAME).openPage("login", JSONObject())
    }

    internal fun openRealname() {
        acquireModule<RouterModule>(RouterModule.MODULE_NAME).openPage("realname", JSONObject())
    }

    /**
     * Works as a toggle. When logged in, it logs out, drops the profile and both login-only lists,
     * and bumps loginTick so views that read loggedIn() switch to the logged-out state. Otherwise
     * it opens login.
     */
    internal fun onLoginButton() {
        if (loggedIn()) {
            logoutCoreAccess()
            profile = null
            myItems.clear()
            notifItems.clear()
            loginTick++
        } else {
            openLogin()
        }
    }

    /**
     * The detail page receives only the id and kind of the item.
     */
    internal fun openDetail(item: JSONObject) {
        val data = JSONObject().apply {
            put("id", item.longId())
            put("kind", item.str("kind"))
        }
        acquireModule<RouterModule>(RouterModule.MODULE_NAME).openPage("detail", data)
    }

    internal fun loadHome() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            // An empty homeType sends typeKey as null, which means no type filter. Any other key
            // narrows the 20 items to that type.
            val r = Api.contentList(typeKey = homeType.takeIf { it.isNotEmpty() }, size = 20)
            // A failed request or a response without a list becomes an empty list, so diffUpdate
            // then empties the home tab instead of keeping the old items.
            val list = r?.arr("list")?.toObjList() ?: emptyList()
            setTimeout(0) { homeItems.diffUpdate(list) }
        }
    }

    internal fun selectHomeType(key: String) {
        // Tapping the current type again does nothing, which avoids a repeat request.
        if (homeType == key) return
        homeType = key
        loadHome()
    }

    internal fun loadBrowse() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val r = Api.contentList(size = 30)
            // Fetches 30 items. After the filter below, the browse tab can show fewer: if 12 of
            // the 30 lack both video_url and cover, 18 remain.
            val all = r?.arr("list")?.toObjList() ?: emptyList()
            // 浏览仅展示含视频或封面的内容
            val list = all.filter { it.str("video_url").isNotEmpty() || it.str("cover").isNotEmpty() }
            setTimeout(0) { browseItems.diffUpdate(list) }
        }
    }

    internal fun loadNotifications() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val r = Api.notifications(size = 30)
            val list = r?.arr("list")?.toObjList() ?: emptyList()
            setTimeout(0) { notifItems.diffUpdate(list) }
        }
    }

    /**
     * Requests the profile and then the user's own content, one after the other. Both results are
     * applied in the same deferred block, so the profile and the list change together.
     */
    internal fun loadMine() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val prof = Api.profile()
            val r = Api.myContent(size = 30)
            val list = r?.arr("list")?.toObjList() ?: emptyList()
            setTimeout(0) {
                profile = prof
                myItems.diffUpdate(list)
            }
        }
    }

    /**
     * Captures the pager as self for the view lambdas. Each vif builds only the subtree of the
     * matching tab. The tab bar sits below the flexed content area, which is offset by the status
     * bar height.
     */
    override fun body(): ViewContainer<*, *>.() -> Unit {
        val self = this
        return {
            AkView {
                attr { flex(1f); backgroundColor(Theme.BG) }
                View {
                    attr {
                        flex(1f)
                        paddingTop(pagerData.statusBarHeight)
                        flexDirectionColumn()
                    }
                    View {
                        attr { flex(1f) }
                        vif({ self.tab == TAB_HOME }) { HomeTab(self) }
                        vif({ self.tab == TAB_BROWSE }) { BrowseTab(self) }
                        vif({ self.tab == 3 }) { NotificationsTab(self) }
                        vif({ self.tab == TAB_MINE }) { MineTab(self) }
                    }
                    MainTabBar(self)
                }
            }
        }
    }
}
