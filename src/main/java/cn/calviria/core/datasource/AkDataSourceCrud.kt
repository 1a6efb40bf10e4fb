package cn.calviria.core.datasource

/**
 * 数据源 CRUD 操作类型枚举
 *
 * 定义数据源的具体操作类型。
 *
 * 使用示例：
 * ```kotlin
 * AkDataSourceCrud.Query.toActionString()
 * // -> "Action.Crud.Query"
 *
 * AkDataSourceCrud.Custom.toActionString()
 * // -> "Action.Custom"
 * ```
 *
 * @see invokeDataSource 数据源调用
 */
enum class AkDataSourceCrud {
    /**
     * 获取数据
     */
    Fetch,

    /**
     * 查询数据
     */
    Query,

    /**
     * 创建数据
     */
    Create,

    /**
     * 更新数据
     */
    Update,

    /**
     * 删除数据
     */
    Delete,

    /**
     * 自定义操作
     */
    Custom;

    /**
     * 转换为动作字符串
     *
     * @return 字符串表示，如 "Action.Crud.Query"
     */
    fun toActionString(): String {
        // Custom drops the "Crud" segment. Other constants use their declared name, e.g. Delete
        // gives "Action.Crud.Delete", so renaming a constant changes the wire string.
        return if (this == Custom) "Action.Custom" else "Action.Crud.$name"
    }

    companion object {
        /**
         * 从字符串解析 CRUD 类型
         *
         * @param str 字符串表示，如 "Action.Crud.Query"
         * @return 对应的 CRUD 类型，未找到返回 null
         */
        fun fromActionString(str: String): AkDataSourceCrud? {
            // The match is exact and case-sensitive. "action.crud.query" or an unknown string
            // returns null.
            return AkDataSourceCrud.entries.find {
                it.toActionString() == str
            }
        }
    }
}
