/*
 * A form field for Kuikly that shows the chosen option's label, or a placeholder, and opens a
 * bottom-sheet modal listing the options. Tapping the field, unless it is disabled, sets
 * showSheet, and the vif turns that into a Modal. Tapping an option writes attr.selected, caches
 * its label in selLabel, closes the sheet and then calls _onSelected with the value. The mask area
 * and the cancel button only close the sheet. Once selLabel is set, it takes precedence over
 * looking up attr.selected in the options.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ComposeView
import com.tencent.kuikly.core.base.ViewBuilder
import com.tencent.kuikly.core.directives.vfor
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.views.Modal
import com.tencent.kuikly.core.views.Scroller
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View

class AkSelectorView: ComposeView<AkSelectorViewAttr, AkSelectorViewEvent>() {

    override fun createEvent(): AkSelectorViewEvent = AkSelectorViewEvent()
    override fun createAttr(): AkSelectorViewAttr = AkSelectorViewAttr()

    /**
     * Observable, so each assignment re-runs the vif below and shows or removes the modal.
     */
    private var showSheet by observable(false)
    /**
     * Stays empty until the user picks an option in the sheet; after that, lookupLabel returns it
     * without consulting attr.selected.
     */
    private var selLabel by observable("")

    /**
     * The cached label comes first; otherwise empty when nothing is selected; otherwise the label
     * of the first option whose value equals attr.selected, or empty if none matches. For example,
     * with options (a, Apple) and (b, Banana), selected b and selLabel empty, it gives Banana;
     * with selected c, it gives an empty string.
     */
    private fun lookupLabel(): String =
        if (selLabel.isNotEmpty()) selLabel
        else if (attr.selected.isEmpty()) ""
        else attr.options.firstOrNull { it.value == attr.selected }?.label ?: ""

    override fun body(): ViewBuilder {
        // Keeps a handle on the component, because inside the nested builder and attr lambdas the
        // receiver is the child view, not this selector.
        val ctx = this
        return {
            // Trigger
            View {
                attr {
                    flexDirectionRow(); alignItemsCenter()
                    // A disabled field reuses the field border color as its background.
                    backgroundColor(if (ctx.attr.disabled) AkUiTheme.FIELD_BORDER else AkUiTheme.FIELD_BG)
                    borderRadius(AkUiTheme.FIELD_RADIUS)
                    paddingLeft(AkUiTheme.COMMON_PADDING); paddingRight(AkUiTheme.COMMON_PADDING)
                    height(AkUiTheme.FIELD_HEIGHT)
                }
                // Clicks are ignored while disabled, so the sheet cannot open.
                event { click { if (!ctx.attr.disabled) ctx.showSheet = true } }

                Text {
                    attr {
                        // An empty label, whether nothing is selected or there is no match, falls
                        // back to the placeholder text.
                        text(ctx.lookupLabel().ifEmpty { ctx.attr.placeholder })
                        fontSize(15f)
                        // Disabled wins over everything; otherwise a resolved label uses normal
                        // text color and the placeholder uses the placeholder color.
                        color(if (ctx.attr.disabled) Color(AkUiTheme.TEXT_DISABLED)
                            else if (ctx.lookupLabel().isNotEmpty()) Color(AkUiTheme.TEXT)
                            else Color(AkUiTheme.TEXT_PLACEHOLDER))
                        flex(1f)
                    }
                }
                Text {
                    attr { text(">"); fontSize(14f); color(Color(AkUiTheme.TEXT_DISABLED)) }
                }
            }

            // Sheet modal
            vif({ ctx.showSheet }) {
                Modal {
                    attr {
                        // The modal covers the whole page, so the mask catches taps outside the
                        // sheet.
                        width(pagerData.pageViewWidth)
                        height(pagerData.pageViewHeight)
                        flexDirectionColumn()
                        backgroundColor(AkUiTheme.MASK)
                        flex(1f)
                    }
                    // Tap mask to close
                    View {
                        // Flex 1 lets this mask view take all the space above the sheet, which
                        // pushes the sheet to the bottom.
                        attr { flex(1f) }
                        event { click { ctx.showSheet = false } }
                    }
                    // Sheet content
                    View {
                        attr {
                            width(pagerData.pageViewWidth)
                            // A sheetHeight of zero or less means two thirds of the page; for
                            // example, a page height of 900 gives 600.
                            height(if (ctx.attr.sheetHeight > 0f) ctx.attr.sheetHeight
                                else pagerData.pageViewHeight * 2 / 3)
                            backgroundColor(AkUiTheme.SHEET_BG)
                            borderRadius(AkUiTheme.SHEET_RADIUS, AkUiTheme.SHEET_RADIUS, 0f, 0f)
                            flexDirectionColumn()
                        }
                        // Title bar
                        View {
                            attr { allCenter(); height(44f) }
                            Text {
                                attr {
                                    text(ctx.attr.title)
                                    color(Color(AkUiTheme.TEXT))
                                    fontWeightSemiBold()
                                    fontSize(18f)
                                }
                            }
                        }
                        // Options
                        Scroller {
                            attr { flex(1f) }
                            // With an empty option list, the scroller stays blank and only the
                            // title and cancel button show.
                            vif({ ctx.attr.options.isNotEmpty() }) {
                                vfor({ ctx.attr.options }) { opt ->
                                    View {
                                        attr { flexDirectionColumn() }
                                        View {
                                            attr {
                                                flexDirectionRow(); alignItemsCenter(); height(44f)
                                                paddingLeft(16f); paddingRight(16f)
                                            }
                                            Text {
                                                attr {
                                                    text(opt.label)
                                                    fontSize(16f)
                                                    // The selected option gets the primary color, bold
                                                    // weight and a check mark; the others get plain
                                                    // text.
                                                    color(if (opt.value == ctx.attr.selected)
                                                        Color(AkUiTheme.PRIMARY) else Color(AkUiTheme.TEXT))
                                                    flex(1f)
                                                    if (opt.value == ctx.attr.selected) fontWeightBold()
                                                }
                                            }
                                            if (opt.value == ctx.attr.selected) {
                                                Text {
                                                    attr { text("✓"); fontSize(16f); color(Color(AkUiTheme.PRIMARY)) }
                                                }
                                            }
                                            event {
                                                click {
                                                    // The view state is updated and the sheet closed
                                                    // before the callback runs, and the callback
                                                    // receives only the value, not the label.
                                                    ctx.attr.selected = opt.value
                                                    ctx.selLabel = opt.label
                                                    ctx.showSheet = false
                                                    ctx.event._onSelected?.invoke(opt.value)
                                                }
                                            }
                                        }
                                        // Divider
                                        View {
                                            attr { height(1f); backgroundColor(AkUiTheme.DIVIDER); marginLeft(16f) }
                                        }
                                    }
                                }
                            }
                        }
                        // Cancel
                        AkButton {
                            attr { label("取消") }
                            // Cancel closes the sheet without touching attr.selected or selLabel.
                            event { onClick { ctx.showSheet = false } }
                        }
                    }
                }
            }
        }
    }
}
