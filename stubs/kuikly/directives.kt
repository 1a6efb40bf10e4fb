// Stand-in for KuiklyUI's directives: each rebuilds its children when what its lambda reads changes.
package com.tencent.kuikly.core.directives

import com.tencent.kuikly.core.base.DirectiveView
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.reactive.handler.Tracker

fun ViewContainer<*, *>.vif(condition: () -> Boolean, creator: ViewContainer<*, *>.() -> Unit) {
    addChild(DirectiveView()) {
        val box = this
        krEffect {
            val show = condition()
            Tracker.untracked {
                box.krRemoveChildren()
                if (show) box.creator()
            }
        }
    }
}

fun <T> ViewContainer<*, *>.vfor(itemList: () -> List<T>, creator: ViewContainer<*, *>.(item: T) -> Unit) {
    vforIndex(itemList) { item, _, _ -> creator(item) }
}

fun <T> ViewContainer<*, *>.vforIndex(itemList: () -> List<T>, creator: ViewContainer<*, *>.(item: T, index: Int, count: Int) -> Unit) {
    addChild(DirectiveView()) {
        val box = this
        krEffect {
            val items = itemList().toList()
            Tracker.untracked {
                // Any change rebuilds every child, unlike KuiklyUI, which updates only the items
                // that changed.
                box.krRemoveChildren()
                items.forEachIndexed { index, item -> box.creator(item, index, items.size) }
            }
        }
    }
}
