package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme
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
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.module.RouterModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.pager.Pager
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.reactive.handler.observableList
import com.tencent.kuikly.core.views.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainPage : Pager() {
    internal var tab by observable(0)
    // 该计数用于触发登录状态相关的刷新。
    internal var loginTick by observable(0)

    internal var homeItems by observableList<JSONObject>()
    // 分区，空串表示不按分区筛选
    internal var homeType by observable("")
    internal var browseItems by observableList<JSONObject>()
    internal var notifItems by observableList<JSONObject>()
    internal var myItems by observableList<JSONObject>()
    // 个人资料
    internal var profile by observable<JSONObject?>(null)

    override fun created() {
        super.created()
        AkCoreSetup.init(this)
        loadHome()
        loadBrowse()
        // Notifications and personal content are only requested with an active login.
        if (loggedIn()) {
            loadNotifications()
            loadMine()
        }
    }

    override fun pageDidAppear() {
        super.pageDidAppear()
        // Bumped on every appearance, since the login state may have changed on another page such
        // as login.
        loginTick++
        if (loggedIn()) {
            loadNotifications()
            loadMine()
        }
    }

    internal fun loggedIn(): Boolean = currentAccess != null

    internal fun selectTab(index: Int) {
        tab = index
        // Tabs 3 and 4 load lazily, only while their lists are empty; refreshes happen in
        // pageDidAppear.
        if (index == 3 && notifItems.isEmpty()) loadNotifications()
        if (index == 4 && myItems.isEmpty()) loadMine()
    }

    internal fun openPublish() {
        if (!loggedIn()) {
            openLogin()
            return
        }
        acquireModule<RouterModule>("KRRouterModule").openPage("publish", JSONObject())
    }

    internal fun openLogin() {
        acquireModule<RouterModule>("KRRouterModule").openPage("login", JSONObject())
    }

    internal fun onLoginButton() {
        if (loggedIn()) {
            // Logging out drops all per-user data so the next account never sees it.
            logoutCoreAccess()
            profile = null
            myItems.clear()
            notifItems.clear()
            loginTick++
        } else {
            openLogin()
        }
    }

    internal fun openDetail(item: JSONObject) {
        val data = JSONObject().apply {
            put("id", longId(item))
            put("kind", str(item, "kind"))
        }
        acquireModule<RouterModule>("KRRouterModule").openPage("detail", data)
    }

    internal fun loadHome() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            // An empty homeType is sent as null, meaning no type filter.
            val r = Api.contentList(type = homeType.takeIf { it.isNotEmpty() }, size = 20)
            // A null response or a missing "list" gives an empty list, so diffUpdate clears the
            // shown items.
            val list = r?.let { arr(it, "list") }?.toObjList() ?: emptyList()
            // The write is deferred through setTimeout instead of made inside the coroutine, which
            // under Dispatchers.Unconfined continues on whatever thread the API call resumed on.
            setTimeout(0) { homeItems.diffUpdate(list) }
        }
    }

    internal fun selectHomeType(key: String) {
        // Reselecting the current type skips a duplicate request.
        if (homeType == key) return
        homeType = key
        loadHome()
    }

    internal fun loadBrowse() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val r = Api.contentList(size = 30)
            val all = r?.let { arr(it, "list") }?.toObjList() ?: emptyList()
            // 浏览仅展示含视频或封面的内容
            val list = all.filter { str(it, "video_url").isNotEmpty() || str(it, "cover").isNotEmpty() }
            setTimeout(0) { browseItems.diffUpdate(list) }
        }
    }

    internal fun loadNotifications() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val r = Api.notifications(size = 30)
            val list = r?.let { arr(it, "list") }?.toObjList() ?: emptyList()
            setTimeout(0) { notifItems.diffUpdate(list) }
        }
    }

    internal fun loadMine() {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val prof = Api.profile()
            val r = Api.myContent(size = 30)
            val list = r?.let { arr(it, "list") }?.toObjList() ?: emptyList()
            // Profile and content are applied in one deferred block so both change together.
            setTimeout(0) {
                profile = prof
                myItems.diffUpdate(list)
            }
        }
    }

    override fun body(): ViewContainer<*, *>.() -> Unit {
        // Inside the attr and vif lambdas, this refers to the view, so the page is captured here.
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
                        // Index 2 has no tab body here.
                        vif({ self.tab == 0 }) { HomeTab(self) }
                        vif({ self.tab == 1 }) { BrowseTab(self) }
                        vif({ self.tab == 3 }) { NotificationsTab(self) }
                        vif({ self.tab == 4 }) { MineTab(self) }
                    }
                    MainTabBar(self)
                }
            }
        }
    }
}
