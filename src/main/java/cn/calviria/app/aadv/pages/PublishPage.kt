/*
 * Implements the publish form a user fills in to send new content for review. PublishPage keeps
 * each field in an observable property. Input, chip and button views write those properties, and
 * views that read them inside attr or vif update as they change. The kind switch picks between
 * resource fields (type and platform multi-select) and work fields (work form, plus AI percent and
 * note for software). submit validates the form, builds a JSON body holding only the current
 * kind's fields, and sends it through Api.createContent. On success the page closes through
 * RouterModule; otherwise the message goes into tip, shown in red below the form.
 */
package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.compose.Button
import cn.calviria.app.aadv.calviria.AkCoreSetup
import cn.calviria.app.aadv.api.Api
import cn.calviria.app.aadv.base.setTimeout
import cn.calviria.core.access.currentAccess
import cn.calviria.core.ui.AkView
import com.tencent.kuikly.core.annotations.Page
import com.tencent.kuikly.core.base.ViewBuilder
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.module.RouterModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONArray
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.pager.Pager
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.views.Input
import com.tencent.kuikly.core.views.Scroller
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Key-to-label pairs for the resource type chips, in display order. Only the keys are sent, as
 * typeKeys, and they are the same five keys that typeNames turns back into labels.
 */
internal val TYPE_OPTIONS = listOf(
    "ai_tool" to "AI 工具",
    "ai_feature" to "AI 特色",
    "skills" to "Skills",
    "open_source" to "开源项目",
    "tutorial" to "教程",
)
/**
 * Key-to-label pairs for the platform chips. Only the keys are sent, as platformKeys.
 */
internal val PLATFORM_OPTIONS = listOf(
    "trae" to "TRAE",
    "deepseek_harness" to "DeepSeek Harness",
    "claude" to "Claude",
)

/**
 * The asterisk only marks the field in the layout. Label checks nothing, and submit decides which
 * fields are enforced.
 */
internal fun ViewContainer<*, *>.Label(label: String, required: Boolean) {
    Text {
        attr {
            marginTop(16f)
            text(if (required) "$label *" else label)
            fontSize(12f)
            fontWeightBold()
            color(Theme.INK)
        }
    }
}

/**
 * Wraps a field in a padded card of fixed height. With 10 points of padding at top and bottom, the
 * default 48 leaves 28 points for the content, and the 76 and 110 boxes leave 56 and 90.
 */
internal fun ViewContainer<*, *>.Box(height: Float = 48f, content: ViewContainer<*, *>.() -> Unit) {
    View {
        attr {
            marginTop(8f)
            height(height)
            borderRadius(Theme.RADIUS_FIELD)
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
 * A chip is highlighted when its key is in selected, which is read inside attr so the highlight
 * follows each toggle. Clicks pass the key, not the label, to onToggle.
 */
internal fun ViewContainer<*, *>.FlowChips(options: List<Pair<String, String>>, selected: () -> List<String>, onToggle: (String) -> Unit) {
    View {
        attr { marginTop(8f); flexDirectionRow() }
        options.forEach { (k, label) ->
            View {
                attr {
                    paddingLeft(10f); paddingRight(10f); paddingTop(6f); paddingBottom(6f)
                    marginRight(6f); marginBottom(6f); borderRadius(999f)
                    backgroundColor(if (k in selected()) Theme.GLOW else Theme.CARD)
                }
                Text {
                    attr { text(label); fontSize(11f); color(Theme.INK); fontWeightBold() }
                }
                event { click { onToggle(k) } }
            }
        }
    }
}

/**
 * The highlight reads ctx.kindValue() inside attr, so it follows switchKind. The two kind tabs
 * share the row equally through flex(1f).
 */
internal fun ViewContainer<*, *>.KindTab(ctx: PublishPage, key: String, label: String) {
    View {
        attr {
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

/**
 * Follows the same pattern as KindTab for the work form: highlighted when workFormValue() matches
 * key, and a click calls switchWorkForm.
 */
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

/**
 * A 32-point square with radius 16, so it draws as a circle. The caller supplies the action, here
 * the AI percent steps.
 */
internal fun ViewContainer<*, *>.RoundBtn(label: String, onClick: () -> Unit) {
    Button {
        attr {
            size(32f, 32f); borderRadius(16f); backgroundColor(Theme.CARD)
            allCenter()
            titleAttr { text(label); fontSize(16f); color(Theme.INK); fontWeightBold() }
        }
        event { click { onClick() } }
    }
}

/** 发布审核页：资源填写标题/简介/图文详情/类型/平台；作品填写标题/简介/图文详情/作品形态（软件额外填写 AI 完成度与说明）。 */
@Page("publish")
internal class PublishPage : Pager() {

    /**
     * Chooses which field group is shown and sent. Values entered for the other kind stay in their
     * properties but are left out of the request.
     */
    private var kind by observable("resource")          // resource | work
    private var title by observable("")
    private var summary by observable("")
    private var body by observable("")
    /**
     * Selected type keys in tap order. toggleKey replaces the list as a whole, and assigning the
     * new list notifies its readers.
     */
    private var types by observable<List<String>>(emptyList())
    private var platforms by observable<List<String>>(emptyList())
    private var workForm by observable("software")       // software | video | hardware
    /**
     * Starts at 70 and moves in steps of 5, clamped to 0–100, so it always stays a multiple of 5.
     */
    private var aiPercent by observable(70)              // 仅软件：0-100
    private var aiNote by observable("")                 // 仅软件：完成度说明
    /**
     * Shown in red below the form while it is not empty. created and submit set it, and switchKind
     * clears it.
     */
    private var tip by observable("")
    /**
     * True while a createContent call is outstanding. submit sets it, and the deferred result
     * block resets it.
     */
    private var submitting by observable(false)

    override fun createExternalModules(): Map<String, Module> = AkCoreSetup.externalModules()

    override fun created() {
        super.created()
        // 发布依赖登录：未登录时提前给出提示
        AkCoreSetup.init(this)
        // Checked after AkCoreSetup.init, and only once. The hint stays until switchKind clears it
        // or a later submit replaces it.
        if (currentAccess == null) tip = "请先登录后再发布"
    }

    override fun body(): ViewBuilder {
        val page = this
        return {
            AkView {
                attr { flex(1f); backgroundColor(Theme.BG) }
                View {
                    attr {
                        flex(1f)
                        paddingTop(pagerData.statusBarHeight)
                        flexDirectionColumn()
                    }
                    // 顶栏：✕ ＋ 标题 ＋ 提交审核（无返回箭头），整行点击提交
                    View {
                        attr {
                            height(46f)
                            paddingLeft(16f)
                            flexDirectionRow()
                            alignItemsCenter()
                        }
                        Text {
                            attr { text("✕"); fontSize(15f); color(Theme.INK2); fontWeightBold() }
                        }
                        Text {
                            attr {
                                marginLeft(12f)
                                text("发布")
                                fontSize(16f)
                                fontWeightBold()
                                color(Theme.INK)
                                flex(1f)
                            }
                        }
                        Text {
                            attr {
                                marginRight(16f)
                                // Reads submitting, so the label switches while a request is in
                                // flight.
                                text(if (page.submitting) "提交中…" else "提交审核")
                                fontSize(12.5f)
                                color(Theme.GOLD)
                                fontWeightBold()
                            }
                        }
                        event { click { page.submit() } }
                    }
                    Scroller {
                        attr { flex(1f) }
                        View {
                            attr {
                                paddingLeft(16f)
                                paddingRight(16f)
                                paddingBottom(32f)
                            }
                            // 提交分类 tab
                            View {
                                attr {
                                    flexDirectionRow()
                                    marginTop(10f)
                                    padding(4f)
                                    borderRadius(12f)
                                    backgroundColor(Theme.CARD)
                                }
                                KindTab(page, "resource", "资源")
                                KindTab(page, "work", "作品")
                            }
                            // 公共字段
                            Label("标题", true)
                            Box {
                                Input {
                                    attr {
                                        flex(1f)
                                        fontSize(13f)
                                        color(Theme.INK)
                                        placeholder("不超过 30 字")
                                        placeholderColor(Theme.PLACEHOLDER)
                                    }
                                    // Stores the raw text on each change. Only the title is
                                    // trimmed, when the request body is built.
                                    event { textDidChange { page.title = it.text } }
                                }
                            }
                            Label("简介", true)
                            Box(76f) {
                                Input {
                                    attr {
                                        flex(1f)
                                        fontSize(13f)
                                        color(Theme.INK)
                                        placeholder("一句话说清它解决什么")
                                        placeholderColor(Theme.PLACEHOLDER)
                                    }
                                    event { textDidChange { page.summary = it.text } }
                                }
                            }
                            Label("图文详情", true)
                            Box(110f) {
                                Input {
                                    attr {
                                        flex(1f)
                                        fontSize(13f)
                                        color(Theme.INK)
                                        placeholder("写清使用方式、亮点与注意事项")
                                        placeholderColor(Theme.PLACEHOLDER)
                                    }
                                    event { textDidChange { page.body = it.text } }
                                }
                            }
                            // Resource-only fields. vif removes them from the tree when kind is
                            // work, but the selected keys remain in types and platforms.
                            vif({ page.kindValue() == "resource" }) {
                                // 资源：类型/模块 + 平台（多选）
                                Label("类型 / 模块", true)
                                // toggleKey returns a new list. With types ["skills"], tapping
                                // skills gives [] and tapping tutorial gives ["skills",
                                // "tutorial"]. FlowChips reads the property through the lambda, so
                                // the highlight follows each tap.
                                FlowChips(TYPE_OPTIONS, { page.types }) { page.types = page.toggleKey(page.types, it) }
                                Label("平台", true)
                                FlowChips(PLATFORM_OPTIONS, { page.platforms }) { page.platforms = page.toggleKey(page.platforms, it) }
                            }
                            // Covers every kind other than resource, which in this form means
                            // work.
                            vif({ page.kindValue() != "resource" }) {
                                // 作品：作品形态 + 软件 AI 字段
                                Label("作品形态", true)
                                View {
                                    attr { flexDirectionRow() }
                                    WorkFormChip(page, "software", "软件")
                                    WorkFormChip(page, "video", "视频")
                                    WorkFormChip(page, "hardware", "硬件")
                                }
                                // Only the software form shows the AI percent and note, and these
                                // are the only work fields beyond workForm that submit sends.
                                vif({ page.workFormValue() == "software" }) {
                                    Label("AI 完成度", true)
                                    View {
                                        attr { flexDirectionRow(); alignItemsCenter(); marginTop(8f) }
                                        // Steps down by 5 and clamps at 0. From 5, one tap gives
                                        // 0, which submit then rejects for software works.
                                        RoundBtn("−") { page.aiPercent = (page.aiPercent - 5).coerceIn(0, 100) }
                                        Text {
                                            attr {
                                                marginLeft(14f); marginRight(14f)
                                                text("${page.aiPercent}%")
                                                fontSize(18f); fontWeightBold(); color(Theme.INK)
                                            }
                                        }
                                        // Steps up by 5 and clamps at 100, so a tap at 100 leaves
                                        // it at 100.
                                        RoundBtn("+") { page.aiPercent = (page.aiPercent + 5).coerceIn(0, 100) }
                                    }
                                    Label("完成度说明", true)
                                    Box(76f) {
                                        Input {
                                            attr {
                                                flex(1f)
                                                fontSize(13f)
                                                color(Theme.INK)
                                                placeholder("哪些部分由 AI 完成，哪些是手写")
                                                placeholderColor(Theme.PLACEHOLDER)
                                            }
                                            event { textDidChange { page.aiNote = it.text } }
                                        }
                                    }
                                }
                            }
                            vif({ page.tip.isNotEmpty() }) {
                                Text {
                                    attr {
                                        marginTop(14f)
                                        text(page.tip)
                                        fontSize(11f)
                                        color(Theme.DANGER)
                                    }
                                }
                            }
                            Text {
                                attr {
                                    marginTop(16f)
                                    text("提交后进入待审核，审核时效 3 个工作日；驳回会附原因，可修改后重新提交。")
                                    fontSize(10.5f)
                                    color(Theme.MUTED)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: login, a non-blank title, then the AI percent for software works, and
     * each failed check stops with its own tip. The in-flight guard comes after them, so a tap
     * during a request can still replace tip with a validation message.
     */
    private fun submit() {
        if (currentAccess == null) { tip = "请先登录后再发布"; return }
        if (title.isBlank()) { tip = "标题不能为空"; return }
        // 软件作品必须带大于 0 的 AI 完成度
        if (kind == "work" && workForm == "software" && aiPercent <= 0) { tip = "软件作品必须填写 AI 完成度"; return }
        // A tap while a submit is in flight is ignored. submitting also switches the header label
        // to the in-progress text.
        if (submitting) return
        // Set before the launch, so a second tap is stopped by the guard above.
        submitting = true
        val page = this
        // The body reads the properties through page. With Dispatchers.Unconfined the coroutine
        // starts at once in the calling thread, so the body reflects the form as it is at the tap.
        GlobalScope.launch(Dispatchers.Unconfined) {
            val body = JSONObject().apply {
                put("kind", page.kind)
                put("title", page.title.trim())
                put("summary", page.summary)
                put("body", page.body)
                // Resource requests carry type and platform arrays, which may be empty. Work
                // requests carry workForm, plus aiPercent and aiNote only for software. For
                // example, a software work at 70% sends kind, title, summary, body, workForm,
                // aiPercent 70 and aiNote.
                if (page.kind == "resource") {
                    put("typeKeys", JSONArray().apply { page.types.forEach { put(it) } })
                    put("platformKeys", JSONArray().apply { page.platforms.forEach { put(it) } })
                } else {
                    put("workForm", page.workForm)
                    if (page.workForm == "software") {
                        put("aiPercent", page.aiPercent)
                        put("aiNote", page.aiNote)
                    }
                }
            }
            // Any non-null result counts as success, and null counts as failure.
            val ok = Api.createContent(body) != null
            // The deferred block first clears submitting, then closes the page on success or shows
            // the retry tip.
            setTimeout(0) {
                page.submitting = false
                if (ok) page.acquireModule<RouterModule>(RouterModule.MODULE_NAME).closePage()
                else page.tip = "提交失败，请稍后重试"
            }
        }
    }

    /** 多选切换 */
    internal fun toggleKey(source: List<String>, key: String): List<String> =
        if (source.contains(key)) source.filter { it != key } else source + key

    /**
     * Lets KindTab, which is outside the class, read the private kind.
     */
    internal fun kindValue(): String = kind

    /**
     * Also clears tip, including the login hint set in created.
     */
    internal fun switchKind(value: String) { kind = value; tip = "" }

    internal fun workFormValue(): String = workForm

    /**
     * Changes only workForm. aiPercent and aiNote keep their values when the user switches away
     * from software and back.
     */
    internal fun switchWorkForm(value: String) { workForm = value }
}
