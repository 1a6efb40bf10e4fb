package cn.calviria.core.access

/**
 * 组织信息
 */
data class AkCoreEtp(
    val id: String,
    val name: String
)
