// Stand-in for KuiklyUI's view tree (the real framework is served by no registry here). Each declared view
// becomes a plain Android view so the screen can be read and used; layout attributes are applied roughly.
package com.tencent.kuikly.core.base

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.pager.PagerData
import com.tencent.kuikly.core.reactive.handler.Effect
import com.tencent.kuikly.core.reactive.handler.Tracker
import com.tencent.kuikly.core.render.android.adapter.KuiklyRenderAdapterManager

typealias ViewBuilder = ViewContainer<*, *>.() -> Unit

interface IPagerId {
    val pagerId: String
}

class Color(val hexColor: Long) {
    internal fun toArgb(): Int =
        KuiklyRenderAdapterManager.krColorParseAdapter?.toColor(hexColor.toString()) ?: hexColor.toInt()

    companion object {
        val WHITE = Color(0xFFFFFFFFL)
    }
}

class BoxShadow(val offsetX: Float, val offsetY: Float, val shadowRadius: Float, val shadowColor: Color)

class ColorStop(val color: Color, val stopIn01: Float)

enum class Direction { TO_BOTTOM_RIGHT }

private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

open class Attr {
    internal lateinit var krView: DeclarativeBaseView<*, *>
    internal val krRender: android.view.View get() = krView.krRender
    private val lp: ViewGroup.MarginLayoutParams get() = krRender.layoutParams as ViewGroup.MarginLayoutParams
    private fun px(v: Float): Int = (v * krRender.resources.displayMetrics.density).toInt()
    private fun pad(l: Int = krRender.paddingLeft, t: Int = krRender.paddingTop, r: Int = krRender.paddingRight, b: Int = krRender.paddingBottom) =
        krRender.setPadding(l, t, r, b)

    fun width(v: Float) { lp.width = px(v) }
    fun height(v: Float) { lp.height = px(v) }
    fun size(width: Float, height: Float) { width(width); height(height) }
    fun minWidth(v: Float) { krRender.minimumWidth = px(v) }
    /**
     * Uses LinearLayout weight, so flex only works inside a LinearLayout parent, whereas KuiklyUI
     * lays views out with flexbox.
     */
    fun flex(v: Float) { (lp as? LinearLayout.LayoutParams)?.weight = v }
    fun margin(v: Float) { px(v).let { lp.setMargins(it, it, it, it) } }
    fun marginTop(v: Float) { lp.topMargin = px(v) }
    fun marginLeft(v: Float) { lp.leftMargin = px(v) }
    fun marginRight(v: Float) { lp.rightMargin = px(v) }
    fun marginBottom(v: Float) { lp.bottomMargin = px(v) }
    fun padding(v: Float) { px(v).let { pad(it, it, it, it) } }
    fun paddingTop(v: Float) { pad(t = px(v)) }
    fun paddingLeft(v: Float) { pad(l = px(v)) }
    fun paddingRight(v: Float) { pad(r = px(v)) }
    fun paddingBottom(v: Float) { pad(b = px(v)) }
    fun backgroundColor(color: Color) { krRender.setBackgroundColor(color.toArgb()) }
    fun backgroundColor(color: Long) { backgroundColor(Color(color)) }
    /**
     * Paints only the first stop as a flat colour, where KuiklyUI draws the gradient.
     */
    fun backgroundLinearGradient(direction: Direction, vararg colorStops: ColorStop) {
        colorStops.firstOrNull()?.let { backgroundColor(it.color) }
    }
    /**
     * Corner radii, shadows and absolute positioning are ignored in this stub, while KuiklyUI
     * applies all of them.
     */
    fun borderRadius(radius: Float) {}
    fun borderRadius(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float) {}
    fun boxShadow(boxShadow: BoxShadow) {}
    fun positionAbsolute() {}
    fun top(v: Float) {}
    fun left(v: Float) {}
    fun right(v: Float) {}
    fun bottom(v: Float) {}
    fun flexDirectionRow() { (krRender as? LinearLayout)?.orientation = LinearLayout.HORIZONTAL }
    fun flexDirectionColumn() { (krRender as? LinearLayout)?.orientation = LinearLayout.VERTICAL }
    fun allCenter() { (krRender as? LinearLayout)?.gravity = Gravity.CENTER }
    fun alignItemsCenter() {
        (krRender as? LinearLayout)?.let {
            it.gravity = if (it.orientation == LinearLayout.HORIZONTAL) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL
        }
    }
}

open class ContainerAttr : Attr()

open class ComposeAttr : ContainerAttr()

open class TextAttr : Attr() {
    private val textView: TextView get() = krRender as TextView

    fun text(value: String) { if (textView.text.toString() != value) textView.text = value }
    fun fontSize(size: Float) { textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size) }
    fun color(color: Color) { textView.setTextColor(color.toArgb()) }
    fun fontWeightBold() { textView.setTypeface(null, Typeface.BOLD) }
    /**
     * Semi-bold is shown as bold here, unlike KuiklyUI, which has a separate semi-bold weight.
     */
    fun fontWeightSemiBold() { fontWeightBold() }
}

class ClickParams

open class Event {
    internal lateinit var krView: DeclarativeBaseView<*, *>

    fun click(handler: (ClickParams) -> Unit) {
        val pagerId = krView.pagerId
        krView.krRender.setOnClickListener { PagerManager.runInPage(pagerId) { handler(ClickParams()) } }
    }
}

open class ComposeEvent : Event()

abstract class DeclarativeBaseView<A : Attr, E : Event> : IPagerId {
    override var pagerId: String = ""
        internal set
    internal var krParent: ViewContainer<*, *>? = null
    internal lateinit var krRender: android.view.View
    private val krEffects = ArrayList<Effect>()

    val attr: A by lazy { createAttr().also { it.krView = this } }
    val event: E by lazy { createEvent().also { it.krView = this } }
    val pagerData: PagerData get() = PagerManager.getPager(pagerId).krData

    abstract fun createAttr(): A
    abstract fun createEvent(): E
    internal abstract fun krCreateRender(context: Context): android.view.View

    /** The block re-runs whenever an observable that it read changes. */
    fun attr(init: A.() -> Unit) { krEffect { attr.init() } }
    fun event(init: E.() -> Unit) { event.init() }

    open fun willInit() {}
    open fun didRemoveFromParentView() {}
    internal open fun krDidInit() {}
    internal open fun krOverlay(): Boolean = false

    internal fun krEffect(block: () -> Unit) { Effect(block).also { krEffects.add(it) }.run() }

    internal open fun krDispose() {
        krEffects.forEach { it.dispose() }
        krEffects.clear()
        didRemoveFromParentView()
    }
}

abstract class ViewContainer<A : ContainerAttr, E : Event> : DeclarativeBaseView<A, E>() {
    private val krChildren = ArrayList<DeclarativeBaseView<*, *>>()
    internal open val krHost: ViewGroup get() = krRender as ViewGroup

    /**
     * Every container is a vertical LinearLayout here, standing in for KuiklyUI's flexbox column.
     */
    override fun krCreateRender(context: Context): android.view.View = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    fun <T : DeclarativeBaseView<*, *>> addChild(child: T, init: T.() -> Unit) {
        child.pagerId = pagerId
        child.krParent = this
        child.krRender = child.krCreateRender(krRender.context).apply { layoutParams = LinearLayout.LayoutParams(WRAP, WRAP) }
        krChildren.add(child)
        Tracker.untracked {
            child.willInit()
            child.init()
            child.krDidInit()
        }
        val host = if (child.krOverlay()) PagerManager.getPager(pagerId).krRender as ViewGroup else krHost
        val lp = child.krRender.layoutParams
        if (host !is LinearLayout) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else if (host.orientation == LinearLayout.VERTICAL && lp.width == WRAP) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        host.addView(child.krRender, lp)
    }

    internal fun krRemoveChildren() {
        krChildren.forEach {
            it.krDispose()
            (it.krRender.parent as? ViewGroup)?.removeView(it.krRender)
        }
        krChildren.clear()
    }

    override fun krDispose() {
        krRemoveChildren()
        super.krDispose()
    }
}

abstract class ComposeView<A : ComposeAttr, E : ComposeEvent> : ViewContainer<A, E>() {
    abstract fun body(): ViewBuilder

    override fun krDidInit() { body()(this) }
}

/** Holds the children of a vif / vfor in place of the directive. */
internal class DirectiveView : ViewContainer<ContainerAttr, Event>() {
    override fun createAttr() = ContainerAttr()
    override fun createEvent() = Event()
    override fun krCreateRender(context: Context): android.view.View = LinearLayout(context).apply {
        orientation = (krParent?.krHost as? LinearLayout)?.orientation ?: LinearLayout.VERTICAL
    }
}
