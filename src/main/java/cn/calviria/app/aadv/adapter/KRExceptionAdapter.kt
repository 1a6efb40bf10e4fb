/*
 * Logs each uncaught exception passed in by Kuikly as its full stack trace at error level under
 * the tag KRException.
 */
package cn.calviria.app.aadv.adapter

import android.util.Log
import com.tencent.kuikly.core.render.android.adapter.IKRUncaughtExceptionHandlerAdapter

object KRExceptionAdapter : IKRUncaughtExceptionHandlerAdapter {

    override fun uncaughtException(throwable: Throwable) {
        Log.e("KRException", throwable.stackTraceToString())
    }
}
