package cn.calviria.core.ui

import com.tencent.kuikly.core.base.ComposeEvent

class AkInputViewEvent: ComposeEvent() {
    // 文案修改回调
    private var textDidChange: ((String) -> Unit)? = null
    fun getTextDidChange(): ((String) -> Unit)? {
        return textDidChange
    }
    fun setTextDidChange(textDidChange: ((String) -> Unit)?) {
        this.textDidChange = textDidChange
    }

    /**
     * Writes the same field as setTextDidChange, so only the last handler registered is kept.
     */
    fun textDidChange(handler: ((String) -> Unit)) {
        this.textDidChange = handler
    }
}
