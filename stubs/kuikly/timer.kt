// Stand-in for KuiklyUI's timer: the callback is posted to the main thread and runs in its page.
package com.tencent.kuikly.core.timer

import android.os.Handler
import android.os.Looper
import com.tencent.kuikly.core.manager.PagerManager

private var timerCount = 0

fun setTimeout(pagerId: String, timeout: Int, callback: () -> Unit): String {
    Handler(Looper.getMainLooper()).postDelayed({ PagerManager.runInPage(pagerId, block = callback) }, timeout.toLong())
    return "timer-${++timerCount}"
}
