/*
 * Builder extension that adds an AkSelectorView child and applies init.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.ViewContainer

fun ViewContainer<*, *>.AkSelector(init: AkSelectorView.() -> Unit) {
    addChild(AkSelectorView(), init)
}
