/*
 * Forwards show and hide loading calls to AkLoadingHost, using the current page's pagerId as the
 * key. It does nothing when no current Pager can be found.
 */
package cn.calviria.core.utils

import cn.calviria.core.AkLoadingModule
import cn.calviria.core.ui.AkLoadingHost
import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.pager.Pager

internal class DefaultAkLoadingModule : AkLoadingModule {
    override fun showLoading(loading: String) {
        val pagerId = currentPagerId() ?: return
        AkLoadingHost.show(pagerId, loading)
    }

    override fun hideLoading() {
        val pagerId = currentPagerId() ?: return
        AkLoadingHost.hide(pagerId)
    }

    /**
     * Any exception during the lookup, or a current pager that is not a Pager, gives null, so
     * showLoading and hideLoading return without action.
     */
    private fun currentPagerId(): String? = runCatching { (PagerManager.getCurrentPager() as? Pager)?.pagerId }.getOrNull()
}
