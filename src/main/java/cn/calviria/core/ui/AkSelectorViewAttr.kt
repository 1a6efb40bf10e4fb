/*
 * Holds the selector's configuration fields, most of them with builder setters. Options uses an
 * observableList delegate, so changes to the list can be observed reactively, while the other
 * fields are plain properties.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.ComposeAttr
import com.tencent.kuikly.core.reactive.handler.observableList

/**
 * 选择器属性
 */
class AkSelectorViewAttr: ComposeAttr() {
    /** 占位文案，未选择时使用 */
    var placeholder: String = ""
    fun placeholder(v: String) { placeholder = v }

    /** Sheet 标题 */
    var title: String = "请选择"
    fun title(v: String) { title = v }

    /** 已选中文案（用于受控显示） */
    var selected: String = ""
    fun selected(v: String) { selected = v }

    /** 是否禁用 */
    var disabled: Boolean = false
    fun disabled(v: Boolean) { disabled = v }

    /** 选项列表 */
    var options by observableList<SelectorOption>()

    /** Sheet 高度 */
    var sheetHeight: Float = 0f
}
