package cn.calviria.core.pay

/**
 * Payment operations; results are delivered through the callbacks.
 */
interface AkPayModule {
    fun alipay(orderInfo: String, callback: (resultStatus: Int, memo: String, result: String) -> Unit)
    fun payWithAlipay(qrCodeUrl: String, callback: (code: Int, msg: String) -> Unit)
    fun isAlipayInstalled(): Boolean
}
