package cn.calviria.app.aadv.adapter

import android.app.Activity
import android.content.Context
import cn.calviria.app.aadv.MainActivity
import com.tencent.kuikly.core.render.android.adapter.IKRRouterAdapter
import org.json.JSONObject

/**
 * Each page opens in a new MainActivity; closing a page finishes the activity that shows it.
 */
object KRRouterAdapter : IKRRouterAdapter {

    override fun openPage(context: Context, pageName: String, packageData: JSONObject) {
        MainActivity.start(context, pageName, packageData)
    }

    override fun closePage(context: Context) {
        (context as? Activity)?.finish()
    }
}
