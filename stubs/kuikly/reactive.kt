// Stand-in for KuiklyUI's reactive core (the real framework is served by no registry here).
// An effect records the observables it reads; a change re-runs the effects that read it.
package com.tencent.kuikly.core.reactive.handler

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class Effect(private val block: () -> Unit) {
    private val sources = HashSet<Source>()
    private var running = false
    var disposed = false
        private set

    /** A change that the effect makes to what it reads, while it runs, does not run it again. */
    fun run() {
        if (disposed || running) return
        running = true
        dispose(false)
        Tracker.stack.add(this)
        try { block() } finally {
            Tracker.stack.removeAt(Tracker.stack.size - 1)
            running = false
        }
    }

    fun track(source: Source) { sources.add(source); source.effects.add(this) }

    fun dispose(forever: Boolean = true) {
        if (forever) disposed = true
        sources.forEach { it.effects.remove(this) }
        sources.clear()
    }
}

internal open class Source {
    val effects = LinkedHashSet<Effect>()
    fun read() { Tracker.stack.lastOrNull()?.track(this) }
    fun changed() { effects.toList().forEach { it.run() } }
}

internal object Tracker {
    val stack = ArrayList<Effect?>()

    /** Runs [block] with no effect recording what it reads (builders run once). */
    fun <T> untracked(block: () -> T): T {
        stack.add(null)
        try { return block() } finally { stack.removeAt(stack.size - 1) }
    }
}

private class ObservableProperty<T>(private var value: T) : Source(), ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T { read(); return value }
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        if (this.value == value) return
        this.value = value
        changed()
    }
}

fun <T> observable(init: T): ReadWriteProperty<Any, T> = ObservableProperty(init)

class ObservableList<T> internal constructor() : AbstractMutableList<T>() {
    private val items = ArrayList<T>()
    private val source = Source()

    override val size: Int get() { source.read(); return items.size }
    override fun get(index: Int): T { source.read(); return items[index] }
    override fun add(index: Int, element: T) { items.add(index, element); source.changed() }
    override fun removeAt(index: Int): T = items.removeAt(index).also { source.changed() }
    override fun set(index: Int, element: T): T = items.set(index, element).also { source.changed() }
    override fun clear() { if (items.isEmpty()) return; items.clear(); source.changed() }

    /** Replaces the whole content with [newList], telling the readers once. */
    fun diffUpdate(newList: List<T>) {
        items.clear()
        items.addAll(newList)
        source.changed()
    }
}

fun <T> observableList(): ReadWriteProperty<Any, ObservableList<T>> = object : ReadWriteProperty<Any, ObservableList<T>> {
    private val list = ObservableList<T>()
    override fun getValue(thisRef: Any, property: KProperty<*>): ObservableList<T> = list
    override fun setValue(thisRef: Any, property: KProperty<*>, value: ObservableList<T>) {
        if (value !== list) list.diffUpdate(value.toList())
    }
}
