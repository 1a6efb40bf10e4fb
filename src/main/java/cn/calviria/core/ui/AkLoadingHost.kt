/*
 * Keeps per-pager loading state and the registered AkView host in two maps keyed by pagerId. A
 * show issued before a host attaches is replayed when it attaches, and later calls are pushed
 * straight to the host.
 */
package cn.calviria.core.ui

/**
 * 跨闭包水印加载框状态与挂载表。
 * 用 pagerId 做 key，让被 init 作用域隔离的 show/hide 调用者
 * 也能影响 body 作用域里的 AkView。
 */
object AkLoadingHost {
    private class State(var visible: Boolean, var text: String)

    private val states: MutableMap<String, State> = mutableMapOf()
    private val hosts: MutableMap<String, AkView> = mutableMapOf()

    fun show(pagerId: String, text: String) {
        val state = states.getOrPut(pagerId) { State(false, AkView.DEFAULT_LOADING_TEXT) }
        state.visible = true
        state.text = text
        hosts[pagerId]?.applyLoading(true, text)
    }

    fun hide(pagerId: String) {
        // Removing the entry means a later attach starts with loading hidden.
        states.remove(pagerId)
        hosts[pagerId]?.applyLoading(false, AkView.DEFAULT_LOADING_TEXT)
    }

    fun attach(pagerId: String, host: AkView) {
        hosts[pagerId] = host
        val state = states[pagerId]
        host.applyLoading(state?.visible ?: false, state?.text ?: AkView.DEFAULT_LOADING_TEXT)
    }

    fun detach(pagerId: String, host: AkView) {
        // This identity check stops the removal of an older view from unregistering a newer view
        // that already replaced it for the same pagerId.
        if (hosts[pagerId] === host) {
            hosts.remove(pagerId)
            states.remove(pagerId)
        }
    }
}
