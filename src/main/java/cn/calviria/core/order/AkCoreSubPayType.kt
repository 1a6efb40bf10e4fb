/*
 * Payment sub-types that can be looked up from text.
 */
package cn.calviria.core.order

enum class AkCoreSubPayType {
    wechat,
    alipay,
    unionpay;

    companion object {
        fun fromString(value: String?): AkCoreSubPayType? {
            if (value.isNullOrBlank()) {
                return null
            }
            // Matching ignores case, so "ALIPAY" gives alipay; unknown text yields null.
            return entries.find { it.name.equals(value, ignoreCase = true) }
        }
    }
}
