// Stand-in for KuiklyUI's platform helper: this build runs on Android only.
package com.tencent.kuikly.core.utils

object PlatformUtils {
    fun getPlatform(): String = "android"
}
