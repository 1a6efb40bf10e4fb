/*
 * Compares the newest published version against the installed version code.
 */
package cn.calviria.core.app

/**
 * 当前app最新更新信息
 */
data class AkAppUpdateInfo(
    val latest: AkAppVersion?,
    val currentVersionCode: Int
) {
    val hasUpdate: Boolean
        get() = latest != null && latest.versionCode > currentVersionCode

    val forceUpdate: Boolean
        get() = latest?.isForceUpdate == true && hasUpdate
}
