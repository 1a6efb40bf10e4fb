// Stand-in for KuiklyUI's page bookkeeping: the live pages and the one in front (or whose callback runs).
package com.tencent.kuikly.core.manager

import com.tencent.kuikly.core.module.NotifyCenter
import com.tencent.kuikly.core.pager.Pager
import com.tencent.kuikly.core.render.android.adapter.KuiklyRenderAdapterManager

object BridgeManager {
    var currentPageId: String = ""
        internal set
}

object PagerManager {
    private val pagers = LinkedHashMap<String, Pager>()
    private var front = ""

    fun getCurrentPager(): Pager = pagers[BridgeManager.currentPageId]
        ?: throw IllegalStateException("no page is current")

    internal fun getPager(pagerId: String): Pager = pagers[pagerId] ?: throw IllegalStateException("page $pagerId is gone")

    internal fun findPager(pagerId: String): Pager? = pagers[pagerId]

    internal fun add(pager: Pager) { pagers[pager.pagerId] = pager }

    internal fun resume(pager: Pager) {
        front = pager.pagerId
        BridgeManager.currentPageId = front
        runInPage(front) { pager.pageDidAppear() }
    }

    internal fun remove(pager: Pager) {
        runInPage(pager.pagerId) { pager.krDispose() }
        pagers.remove(pager.pagerId)
        NotifyCenter.removePage(pager.pagerId)
        if (front == pager.pagerId) front = pagers.keys.lastOrNull() ?: ""
        if (BridgeManager.currentPageId == pager.pagerId) BridgeManager.currentPageId = front
    }

    /**
     * Runs a page's callback with that page current; a page that is gone gets nothing. Exceptions
     * go to the uncaught exception adapter unless [report] is false.
     */
    internal fun <T> runInPage(pagerId: String, report: Boolean = true, block: () -> T): T? {
        if (pagerId !in pagers) return null
        val before = BridgeManager.currentPageId
        BridgeManager.currentPageId = pagerId
        try {
            return block()
        } catch (t: Throwable) {
            if (!report) throw t
            KuiklyRenderAdapterManager.krLogAdapter?.e("KuiklyRender", "page $pagerId: $t")
            KuiklyRenderAdapterManager.krUncaughtExceptionHandlerAdapter?.uncaughtException(t)
            return null
        } finally {
            BridgeManager.currentPageId = if (before in pagers) before else front
        }
    }
}
