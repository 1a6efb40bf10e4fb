/*
 * Wraps the backend order endpoints, with each suspend method building a JSON body and posting it
 * through the invoker from AkApiFactory, along with an empty second JSON object. A response that
 * is not successful becomes null, with a log line only in core debug mode. Successful data is
 * parsed by the matching model's fromJson or fromString, except the pay call, which returns the
 * raw JSON. Pre-order first fills missing payer ids from currentAccess, and it writes them into
 * the caller's params object. The doc comments describe the order number from pre-order as the key
 * that the fetch, pay and status calls take.
 */
package cn.calviria.core.order

import cn.calviria.core.AkCore
import cn.calviria.core.access.currentAccess
import cn.calviria.core.network.AkApiFactory
import cn.calviria.core.network.AkBaseApi
import cn.calviria.core.utils.AkPagerResult
import cn.calviria.core.utils.optStringOrNull

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * @title 订单相关 API
 * @desc 提供订单预创建、查询、支付等操作。
 */
internal class OrderApi : AkBaseApi {

    companion object {
        /**
         * Tags each debug line; lines are written only when AkCore.isCoreDebug is set and
         * loggerOrNull is non-null.
         */
        private const val TAG = "OrderApi"
    }

    /**
     * Delegates unchanged, so the access rule is whatever AkBaseApi decides.
     */
    override fun requireAccess(json: JSONObject): Boolean {
        return super.requireAccess(json)
    }

    /**
     * 预创建订单
     * @param params 预创建订单参数
     * @return 预生成订单的支付信息，失败时返回 null
     */
    suspend fun invokePreOrder(params: AkCorePreOrderParams): AkCorePreOrderPaymentInfo? {
        // 如果 payUser 未设置，尝试从登录会话中获取
        val access = currentAccess
        // Ids come from the session only when currentAccess is non-null; with no session and no
        // payUser, the body is built without a payer.
        if (params.payUser == null) {
            if (access != null) {
                // cid takes the session user's "id" string and eid the etp id, and either can
                // still end up null.
                params.payUser = AkCoreOrderPayUserInfo(
                    cid = access.user.optStringOrNull("id"),
                    eid = access.etp?.id
                )
            }
        } else {
            // 如果已设置但缺少部分字段，尝试从登录会话补充
            if (access != null) {
                // Each field is filled on its own, so caller values win. For example,
                // payUser(cid="c1", eid=null) with session etp id "e9" becomes cid="c1", eid="e9".
                if (params.payUser?.cid == null) {
                    params.payUser?.cid = access.user.optStringOrNull("id")
                }
                if (params.payUser?.eid == null) {
                    params.payUser?.eid = access.etp?.id
                }
            }
        }

        // Serialized after the fill-in so the body carries the filled ids, and params keeps them
        // after the call returns.
        val body = params.toJson()
        if (AkCore.isCoreDebug) {
            AkCore.loggerOrNull?.d(TAG, "invokePreOrder 请求: POST /order/pre, body=$body")
        }
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/order/pre",
            body,
            JSONObject()
        )
        if (!resp.isSuccess) {
            if (AkCore.isCoreDebug) {
                AkCore.loggerOrNull?.d(TAG, "invokePreOrder 失败: code=${resp.code}, message=${resp.message}")
            }
            return null
        }
        val data = resp.data
        if (AkCore.isCoreDebug) {
            AkCore.loggerOrNull?.d(TAG, "invokePreOrder 原始响应: $data")
        }
        // fromJson can yield null (hence result?.), so a null return also covers an unparseable
        // body. Business errors travel inside result as isSuccess and errorCode.
        val result = AkCorePreOrderPaymentInfo.fromJson(data)
        if (AkCore.isCoreDebug) {
            AkCore.loggerOrNull?.d(TAG, "invokePreOrder 响应: isSuccess=${result?.isSuccess}, errorCode=${result?.errorCode}, orderNo=${result?.paymentInfo?.orderNo}, orderPrice=${result?.paymentInfo?.orderPrice}")
        }
        return result
    }

    /**
     * 获取我的预创建订单信息
     * @param orderNo 支付关联的预创建订单号
     * @return 预生成订单信息，失败时返回 null
     */
    suspend fun invokeGetMineOrderInfo(orderNo: String?): AkCorePreOrderPayment? {
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/order/fetch/mine",
            JSONObject().apply {
                // orderNo is put as given, with no local null or blank check.
                put("orderNo", orderNo)
            },
            JSONObject()
        )
        if (!resp.isSuccess) {
            if (AkCore.isCoreDebug) {
                AkCore.loggerOrNull?.d(TAG, "获取订单信息失败: ${resp.message}")
            }
            return null
        }
        return AkCorePreOrderPayment.fromJson(resp.data)
    }

    /**
     * 对已创建的订单发起支付请求
     * @param orderNo 已生成的订单号
     * @param reqId 付款凭证号
     * @param appId 支付终端的应用 Id
     * @param userInfo 付款用户信息
     * @param remark 交易备注
     * @return 成功时返回响应数据，失败时返回 null
     */
    suspend fun invokePayOrder(
        orderNo: String,
        reqId: String,
        appId: String,
        userInfo: JSONObject = JSONObject(),
        remark: String? = null
    ): JSONObject? {
        // remark is added only when non-null, while userInfo defaults to an empty object, so its
        // key is always sent.
        val body = JSONObject().apply {
            put("orderNo", orderNo)
            put("reqId", reqId)
            put("appId", appId)
            put("userInfo", userInfo)
            if (remark != null) put("remark", remark)
        }
        if (AkCore.isCoreDebug) {
            AkCore.loggerOrNull?.d(TAG, "invokePayOrder 请求: POST /order/pay, orderNo=$orderNo, reqId=$reqId, appId=$appId")
        }
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/order/pay",
            body,
            JSONObject()
        )
        if (!resp.isSuccess) {
            if (AkCore.isCoreDebug) {
                AkCore.loggerOrNull?.d(TAG, "invokePayOrder 失败: code=${resp.code}, message=${resp.message}")
            }
            return null
        }
        val data = resp.data
        if (AkCore.isCoreDebug) {
            AkCore.loggerOrNull?.d(TAG, "invokePayOrder 响应: $data")
        }
        // Returned unparsed, so callers read the fields themselves.
        return data
    }

    /**
     * 根据订单号检查订单的支付状态
     * @param orderNo 支付关联的预创建订单号
     * @return 支付状态，null 表示错误
     */
    suspend fun invokeCheckPayStatus(orderNo: String?): AkCoreOrderPayStatus? {
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/order/pay/status",
            JSONObject().apply {
                put("orderNo", orderNo)
            },
            JSONObject()
        )
        if (!resp.isSuccess) {
            if (AkCore.isCoreDebug) {
                AkCore.loggerOrNull?.d(TAG, "检查支付状态失败: ${resp.message}")
            }
            return null
        }
        // Reads the top-level "data" field of origResp as a string rather than the parsed
        // resp.data. A missing field hands null to fromString.
        return AkCoreOrderPayStatus.fromString(resp.origResp.optStringOrNull("data"))
    }

    /**
     * 查询我的订单列表
     * @param params 查询参数
     * @return 查询结果
     */
    suspend fun invokeQueryMineOrders(params: AkMineOrderQueryParams): AkPagerResult? {
        // Same request and parse shape as the settle-order query below; only the path and the
        // params type differ.
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/order/query/mine",
            params.toJson(),
            JSONObject()
        )
        if (!resp.isSuccess) {
            if (AkCore.isCoreDebug) {
                AkCore.loggerOrNull?.d(TAG, "查询我的订单失败: ${resp.message}")
            }
            return null
        }
        return AkPagerResult.fromJson(resp.data)
    }

    /**
     * 查询我的结算订单列表
     * @param params 查询参数
     * @return 查询结果
     */
    suspend fun invokeQueryMineSettleOrders(params: AkMineSettleOrderParams): AkPagerResult? {
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/order/query/mine/settle/orders",
            params.toJson(),
            JSONObject()
        )
        if (!resp.isSuccess) {
            if (AkCore.isCoreDebug) {
                AkCore.loggerOrNull?.d(TAG, "查询我的结算订单失败: ${resp.message}")
            }
            return null
        }
        return AkPagerResult.fromJson(resp.data)
    }
}
