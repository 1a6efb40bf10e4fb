/*
 * Holds the input box's settings as plain mutable fields, each paired with a same-named setter
 * function so it can be set in builder style inside an attr block. The text can come either as a
 * fixed string or as a provider lambda, and the two are kept in separate fields.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.ComposeAttr

/**
 * 输入框属性
 */
class AkInputViewAttr: ComposeAttr() {
    /** 占位文案 */
    var placeholder: String = ""
    fun placeholder(v: String) { placeholder = v }
    /** 是否密码框 */
    var secure: Boolean = false
    fun secure(v: Boolean) { secure = v }
    /** 文案 */
    var text: String = ""

    fun text(v: String) { text = v }

    internal var textProvider: (() -> String)? = null

    /**
     * This overload does not change text; it stores the lambda separately in textProvider, so text
     * and textProvider can both be set at once.
     */
    fun text(provider: () -> String) { textProvider = provider }

    var editable: Boolean = true

    fun editable(v: Boolean) { editable = v }

    var number: Boolean = false

    fun number(v: Boolean) { number = v }

    var phone: Boolean = false

    fun phone(v: Boolean) { phone = v }

    var maxLength: Int = 0

    fun maxLength(v: Int) { maxLength = v }

    var minLength: Int = 0

    fun minLength(v: Int) { minLength = v }

    var clearable: Boolean = false

    fun clearable(v: Boolean) { clearable = v }

    var textColor: Long? = null
    fun textColor(c: Long) { this.textColor = c }
    var placeholderColor: Long? = null
    fun placeholderColor(c: Long) { this.placeholderColor = c }

    var bg: Long? = null
    fun bg(c: Long) { this.bg = c }
}
