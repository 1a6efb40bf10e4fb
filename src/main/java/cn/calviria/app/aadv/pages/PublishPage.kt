package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme

import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.compose.Button

/**
 * The keys match those that typeNames turns back into display names.
 */
internal val TYPE_OPTIONS = listOf(
    "ai_tool" to "AI 工具",
    "ai_feature" to "AI 特色",
    "skills" to "Skills",
    "open_source" to "开源项目",
    "tutorial" to "教程",
)
internal val PLATFORM_OPTIONS = listOf(
    "trae" to "TRAE",
    "deepseek_harness" to "DeepSeek Harness",
    "claude" to "Claude",
)

internal fun ViewContainer<*, *>.Label(label: String, required: Boolean) {
    Text {
        attr {
            marginTop(16f)
            // Required fields get a trailing " *".
            text(if (required) "$label *" else label)
            fontSize(12f)
            fontWeightBold()
            color(Theme.INK)
        }
    }
}

/**
 * The height is fixed, 48 by default, and children stack in a column inside 10/12 padding.
 */
internal fun ViewContainer<*, *>.Box(height: Float = 48f, content: ViewContainer<*, *>.() -> Unit) {
    View {
        attr {
            marginTop(8f)
            height(height)
            borderRadius(13f)
            backgroundColor(Theme.CARD)
            paddingLeft(12f)
            paddingRight(12f)
            paddingTop(10f)
            paddingBottom(10f)
            flexDirectionColumn()
        }
        content()
    }
}

/**
 * A chip is highlighted when its key is in selected. Clicks pass the key, not the label, to
 * onToggle.
 */
internal fun ViewContainer<*, *>.FlowChips(options: List<Pair<String, String>>, selected: List<String>, onToggle: (String) -> Unit) {
    View {
        attr { marginTop(8f); flexDirectionRow() }
        options.forEach { (k, label) ->
            View {
                attr {
                    paddingLeft(10f); paddingRight(10f); paddingTop(6f); paddingBottom(6f)
                    // A radius of 999 is far above any chip height, so each chip is a pill.
                    marginRight(6f); marginBottom(6f); borderRadius(999f)
                    backgroundColor(if (k in selected) Theme.GLOW else Theme.CARD)
                }
                Text {
                    attr { text(label); fontSize(11f); color(Theme.INK); fontWeightBold() }
                }
                event { click { onToggle(k) } }
            }
        }
    }
}

internal fun ViewContainer<*, *>.KindTab(ctx: PublishPage, key: String, label: String) {
    View {
        attr {
            // flex(1f) gives every kind tab an equal share of the row.
            flex(1f); height(36f); borderRadius(10f)
            backgroundColor(if (ctx.kindValue() == key) Theme.GLOW else Theme.CARD)
            allCenter()
        }
        Text {
            attr { text(label); fontSize(12.5f); fontWeightBold(); color(Theme.INK) }
        }
        event { click { ctx.switchKind(key) } }
    }
}

internal fun ViewContainer<*, *>.WorkFormChip(ctx: PublishPage, key: String, label: String) {
    View {
        attr {
            paddingLeft(12f); paddingRight(12f); paddingTop(8f); paddingBottom(8f)
            marginRight(8f); marginTop(8f); borderRadius(10f)
            backgroundColor(if (ctx.workFormValue() == key) Theme.GLOW else Theme.CARD)
        }
        Text {
            attr { text(label); fontSize(11.5f); fontWeightBold(); color(Theme.INK) }
        }
        event { click { ctx.switchWorkForm(key) } }
    }
}

internal fun ViewContainer<*, *>.RoundBtn(label: String, onClick: () -> Unit) {
    Button {
        attr {
            // A radius of 16 is half of 32, which makes the button a circle.
            size(32f, 32f); borderRadius(16f); backgroundColor(Theme.CARD)
            allCenter()
            titleAttr { text(label); fontSize(16f); color(Theme.INK); fontWeightBold() }
        }
        event { click { onClick() } }
    }
}
