/*
 * Payment result states, parsed by name ignoring case: "SUCCESS" yields success, and null, blank
 * or unknown text yields null.
 */
package cn.calviria.core.order

enum class AkCoreOrderPayStatus {
    success,
    fail,
    pending;

    companion object {
        fun fromString(value: String?): AkCoreOrderPayStatus? {
            if (value.isNullOrBlank()) return null
            return entries.find { it.name.equals(value, true) }
        }
    }
}
