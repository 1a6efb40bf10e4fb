package cn.calviria.core

/**
 * Loading 视图操作委托，通过 [showLoading] 显示 loading，通过 [hideLoading] 隐藏 loading
 */
interface AkLoadingModule {

    /**
     * 显示 loading
     */
    fun showLoading(loading: String = "请求中...")

    /**
     * 隐藏 loading
     */
    fun hideLoading()
}
