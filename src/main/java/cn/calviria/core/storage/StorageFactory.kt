/*
 * Holds the registered storage; getStorage falls back to one shared DefaultStorage until register
 * is called, and again after destroy.
 */
package cn.calviria.core.storage

import cn.calviria.core.storage.impls.DefaultStorage

object StorageFactory {
    private var impl: AkCoreStorage? = null
    private val defaultStorage = DefaultStorage()

    fun register(storageImpl: AkCoreStorage) {
        impl = storageImpl
    }

    fun getStorage(): AkCoreStorage {
        return impl ?: defaultStorage
    }

    fun destroy() {
        impl = null
    }
}
