/*
 * Runs Kuikly background tasks on one fixed pool of two threads held in the companion object, so
 * extra tasks queue until a thread is free.
 */
package cn.calviria.app.aadv.adapter

import com.tencent.kuikly.core.render.android.adapter.IKRThreadAdapter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class KRThreadAdapter : IKRThreadAdapter {

    companion object {
        private val pool: ExecutorService = Executors.newFixedThreadPool(2)
    }

    override fun executeOnSubThread(task: () -> Unit) {
        pool.execute { task() }
    }
}
