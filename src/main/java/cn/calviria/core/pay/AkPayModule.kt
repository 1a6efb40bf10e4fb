/*
 * Declares the Alipay payment contract, and top-level helpers that forward each call and its
 * callback unchanged to whatever module AkCore.pay currently holds.
 */
package cn.calviria.core.pay

import cn.calviria.core.AkCore

interface AkPayModule {
    fun alipay(orderInfo: String, callback: (code: Int, resultStatus: String, memo: String) -> Unit)
    fun payWithAlipay(qrCodeUrl: String, callback: (code: Int, msg: String) -> Unit)
    fun isAlipayInstalled(): Boolean
}

fun coreAlipay(orderInfo: String, callback: (code: Int, resultStatus: String, memo: String) -> Unit) {
    AkCore.pay.alipay(orderInfo, callback)
}

fun corePayWithAlipay(qrCodeUrl: String, callback: (code: Int, msg: String) -> Unit) {
    AkCore.pay.payWithAlipay(qrCodeUrl, callback)
}

fun coreIsAlipayInstalled(): Boolean {
    return AkCore.pay.isAlipayInstalled()
}
