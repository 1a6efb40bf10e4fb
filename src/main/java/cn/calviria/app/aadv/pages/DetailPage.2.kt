package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.nvi.serialization.json.JSONArray
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View

/**
 * Click is attached to the 62-high padded View, so the whole cell, not only the label, responds.
 */
internal fun ViewContainer<*, *>.BottomAction(label: String, onClick: () -> Unit) {
    View { attr { paddingLeft(10f); paddingRight(4f); height(62f); allCenter() }
        Text { attr { text(label); fontSize(11f); color(Theme.INK2); fontWeightBold() } }
        event { click { onClick() } }
    }
}

private fun JSONArray.isEmptyArray(): Boolean = length() == 0
