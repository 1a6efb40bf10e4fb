package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme

import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View

/**
 * Lays out a caption and then a 48-high card. The card is passed to content, so its children sit
 * in a row and are centred vertically.
 */
internal fun ViewContainer<*, *>.Field(label: String, content: (ViewContainer<*, *>) -> Unit) {
    Text {
        attr {
            marginTop(18f)
            text(label)
            fontSize(12f)
            color(Theme.INK2)
            fontWeightBold()
        }
    }
    View {
        attr {
            marginTop(8f)
            height(48f)
            borderRadius(13f)
            backgroundColor(Theme.CARD)
            paddingLeft(14f)
            paddingRight(10f)
            flexDirectionRow()
            alignItemsCenter()
        }
        content(this)
    }
}
