// Stand-in for KuiklyUI's compose Button: an Android Button whose title takes text attributes.
package com.tencent.kuikly.core.views.compose

import android.content.Context
import com.tencent.kuikly.core.base.ContainerAttr
import com.tencent.kuikly.core.base.DeclarativeBaseView
import com.tencent.kuikly.core.base.Event
import com.tencent.kuikly.core.base.TextAttr
import com.tencent.kuikly.core.base.ViewContainer

class ButtonAttr : ContainerAttr() {
    fun titleAttr(init: TextAttr.() -> Unit) { TextAttr().also { it.krView = krView }.init() }
}

class ButtonView : DeclarativeBaseView<ButtonAttr, Event>() {
    override fun createAttr() = ButtonAttr()
    override fun createEvent() = Event()
    override fun krCreateRender(context: Context): android.view.View = android.widget.Button(context).apply { isAllCaps = false }
}

fun ViewContainer<*, *>.Button(init: ButtonView.() -> Unit) = addChild(ButtonView(), init)
