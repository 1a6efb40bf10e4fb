// Stand-in for KuiklyUI's basic views, each a plain Android view: View (LinearLayout), Text (TextView),
// Input (EditText, placeholder as hint), Scroller (ScrollView), Modal (a layer over the whole page).
package com.tencent.kuikly.core.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ContainerAttr
import com.tencent.kuikly.core.base.DeclarativeBaseView
import com.tencent.kuikly.core.base.Event
import com.tencent.kuikly.core.base.TextAttr
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.manager.PagerManager

class DivView : ViewContainer<ContainerAttr, Event>() {
    override fun createAttr() = ContainerAttr()
    override fun createEvent() = Event()
}

fun ViewContainer<*, *>.View(init: DivView.() -> Unit) = addChild(DivView(), init)

class TextView : DeclarativeBaseView<TextAttr, Event>() {
    override fun createAttr() = TextAttr()
    override fun createEvent() = Event()
    // The stub builds a plain Android TextView directly. In KuiklyUI the Text view's Kotlin side
    // only sends render commands, and the native render layer creates the real view.
    override fun krCreateRender(context: Context): android.view.View = android.widget.TextView(context)
}

fun ViewContainer<*, *>.Text(init: TextView.() -> Unit) = addChild(TextView(), init)

class InputAttr : TextAttr() {
    fun placeholder(text: String) { (krRender as EditText).hint = text }
    fun placeholderColor(color: Color) { (krRender as EditText).setHintTextColor(color.toArgb()) }
}

class InputParams(val text: String)

class InputEvent : Event() {
    fun textDidChange(handler: (InputParams) -> Unit) {
        val pagerId = krView.pagerId
        (krView.krRender as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                PagerManager.runInPage(pagerId) { handler(InputParams(s?.toString() ?: "")) }
            }
        })
    }
}

class InputView : DeclarativeBaseView<InputAttr, InputEvent>() {
    override fun createAttr() = InputAttr()
    override fun createEvent() = InputEvent()
    override fun krCreateRender(context: Context): android.view.View = EditText(context)
}

fun ViewContainer<*, *>.Input(init: InputView.() -> Unit) = addChild(InputView(), init)

class ScrollerView : ViewContainer<ContainerAttr, Event>() {
    override fun createAttr() = ContainerAttr()
    override fun createEvent() = Event()
    override val krHost: ViewGroup get() = (krRender as ScrollView).getChildAt(0) as ViewGroup
    override fun krCreateRender(context: Context): android.view.View = ScrollView(context).apply {
        addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL })
    }
}

fun ViewContainer<*, *>.Scroller(init: ScrollerView.() -> Unit) = addChild(ScrollerView(), init)

class ModalView : ViewContainer<ContainerAttr, Event>() {
    override fun createAttr() = ContainerAttr()
    override fun createEvent() = Event()
    override fun krOverlay() = true
}

fun ViewContainer<*, *>.Modal(init: ModalView.() -> Unit) = addChild(ModalView(), init)
