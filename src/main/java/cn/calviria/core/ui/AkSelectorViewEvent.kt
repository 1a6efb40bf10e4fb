/*
 * Holds one selection callback; calling onSelected again replaces the earlier handler.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.ComposeEvent

/**
 * 选择器事件
 */
class AkSelectorViewEvent: ComposeEvent() {
    /** 选中某项时回调 */
    var _onSelected: ((String) -> Unit)? = null

    fun onSelected(handler: (String) -> Unit) {
        _onSelected = handler
    }
}
