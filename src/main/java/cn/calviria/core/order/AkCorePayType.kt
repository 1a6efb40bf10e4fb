/*
 * Payment providers, parsed by name ignoring case: "WECHAT" yields wechat, and null, blank or
 * unknown text yields null.
 */
package cn.calviria.core.order

enum class AkCorePayType {
    wechat,
    alipay,
    unionpay,
    huifu,
    test;

    companion object {
        fun fromString(value: String?): AkCorePayType? {
            if (value.isNullOrBlank()) return null
            return entries.find { it.name.equals(value, true) }
        }
    }
}
