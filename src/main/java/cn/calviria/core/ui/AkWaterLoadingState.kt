/*
 * Holds the observable stage that AkWaterLoading reads, and steps it through WATER_PHASES on a
 * self-rescheduling page timer between start and stop.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.manager.BridgeManager
import com.tencent.kuikly.core.reactive.handler.observable
import com.tencent.kuikly.core.timer.setTimeout

/**
 * 水滴动画状态
 */
class AkWaterLoadingState(
    private val stepMs: Long = WATER_ANIM_STEP_MS
) {
    var waterStage by observable(0)
        private set

    private var running = false
    private var chain = 0

    fun start() {
        // This guard stops a repeated start from launching a second timer chain, which would
        // double the step rate.
        if (running) return
        running = true
        tick(++chain)
    }

    fun stop() {
        running = false
    }

    private fun tick(id: Int) {
        // stop only clears the flag. A timeout that is already scheduled still calls tick, which
        // returns here without changing the stage, also when a later start began a new chain.
        if (!running || id != chain) return
        waterStage = (waterStage + 1) % WATER_PHASES.size
        setTimeout(BridgeManager.currentPageId, stepMs.toInt()) { tick(id) }
    }
}
