/*
 * Callback contract for reporting a failed AkResp or a failed AkDataSourceResp.
 */
package cn.calviria.core.network

interface AkNetworkDispatcher {
    fun dispatchOnError(resp: AkResp)
    fun dispatchOnDataSourceError(resp: AkDataSourceResp)
}
