/*
 * Trade-type codes, parsed by name ignoring case: "t_app" yields T_APP, and null, blank or
 * unrecognised text yields null.
 */
package cn.calviria.core.order

enum class AkCorePayTradeType {
    T_JSAPI,
    T_MINIAPP,
    T_APP,
    T_MICROPAY,
    A_JSAPI,
    A_NATIVE,
    A_MICROPAY,
    U_JSAPI,
    U_NATIVE,
    U_MICROPAY;

    companion object {
        fun fromString(value: String?): AkCorePayTradeType? {
            if (value.isNullOrBlank()) return null
            return entries.find { it.name.equals(value, true) }
        }
    }
}
