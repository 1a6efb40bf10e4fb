package cn.calviria.core.ui

import com.tencent.kuikly.core.base.ComposeEvent

class AkInputViewEvent: ComposeEvent() {
    // 文案修改回调
    var textDidChange: ((String) -> Unit)? = null

    /**
     * Writes the same property, so only the last handler registered is kept.
     */
    fun textDidChange(handler: ((String) -> Unit)) {
        this.textDidChange = handler
    }
}
