/*
 * Lists the supported app platforms and parses them from text.
 */
package cn.calviria.core.app

/**
 *  当前app platform
 */
enum class AkAppPlatform {
    android,
    ios,
    harmony;

    companion object {
        fun fromString(value: String?): AkAppPlatform? {
            if (value.isNullOrBlank()) return null
            // Matching ignores case, so "Android" gives android; blank or unknown text yields
            // null.
            return entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
        }
    }
}
