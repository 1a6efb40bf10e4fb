/*
 * Gives API classes a login gate: requireAccess returns true when an access is present. Otherwise
 * it opens the configured login page with pageData through the current pager's router module and
 * returns false.
 */
package cn.calviria.core.network

import cn.calviria.core.AkCore
import cn.calviria.core.access.currentAccess

import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.module.RouterModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

interface AkBaseApi {
    public fun requireAccess(pageData: JSONObject): Boolean {
        if (currentAccess == null) {
            PagerManager.getCurrentPager().acquireModule<RouterModule>(RouterModule.MODULE_NAME)
                .openPage(AkCore.akCoreConfig.getLoginPage(), pageData)
            return false
        }
        return true
    }
}
