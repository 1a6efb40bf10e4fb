/*
 * Keeps the running Application in a companion field from onCreate; reading app before then throws
 * UninitializedPropertyAccessException.
 */
package cn.calviria.app.aadv

import android.app.Application

/**
 * 应用入口，启动时保存全局 Application 对象。
 */
class KRApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {

        /**
         * 全局唯一的 Application 对象
         */
        lateinit var app: Application

    }
}
