/*
 * Holds process-wide slots for the API invoker, network module and error dispatcher, each filled
 * with a default instance when the object is first used. Callers swap implementations through the
 * register methods and read them through the getters. After destroy() the invoker and module slots
 * are null, so getApiInvoker() and getNetworkModule() throw until a register call refills them,
 * while the OrNull variants return null.
 */
package cn.calviria.core.network

import cn.calviria.core.network.impls.DefaultAkNetworkDispatcher
import cn.calviria.core.network.impls.DefaultAkNetworkModule
import cn.calviria.core.network.impls.DefaultApiInvoker

object AkApiFactory {

    private var apiInvoker: AkApiInvoker? = DefaultApiInvoker()
    private var akNetworkModule: AkNetworkModule? = DefaultAkNetworkModule()
    private var networkDispatcher: AkNetworkDispatcher = DefaultAkNetworkDispatcher()

    fun registerApiInvoker(invoker: AkApiInvoker) {
        apiInvoker = invoker
    }

    fun registerDefaultApiInvoker() {
        apiInvoker = DefaultApiInvoker()
    }

    fun getApiInvoker(): AkApiInvoker =
        apiInvoker ?: throw IllegalStateException("AkApiInvoker 未注册，请调用 registerDefaultApiInvoker()")

    fun getApiInvokerOrNull(): AkApiInvoker? = apiInvoker

    fun registerNetworkModule(module: AkNetworkModule) {
        akNetworkModule = module
    }

    fun registerDefaultNetworkModule() {
        akNetworkModule = DefaultAkNetworkModule()
    }

    fun getNetworkModule(): AkNetworkModule =
        akNetworkModule ?: throw IllegalStateException("AkNetworkModule 未注册")

    fun getNetworkModuleOrNull(): AkNetworkModule? = akNetworkModule

    fun registerAllDefault() {
        registerDefaultApiInvoker()
        registerDefaultNetworkModule()
    }

    /**
     * The dispatcher is not cleared here and keeps its last registered instance.
     */
    fun destroy() {
        apiInvoker = null
        akNetworkModule = null
    }

    fun registerNetworkDispatcher(dispatcher: AkNetworkDispatcher) {
        networkDispatcher = dispatcher
    }

    fun getNetworkDispatcher(): AkNetworkDispatcher = networkDispatcher
}
