package cn.calviria.core.ui

/**
 * 框架级默认主题，各组件未显式传色时使用。
 */
object AkUiTheme {
    // region 品牌色(可调整)
    /** 主品牌色，主按钮和强调色 */
    var PRIMARY: Long = 0xFFE74C3C
    /** 主按钮禁用态 */
    var PRIMARY_DISABLED: Long = 
        PRIMARY and 0x00FFFFFF or 0x99000000
    /** 链接,可点文字是品牌色 */
    var LINK: Long = PRIMARY
    // endregion

    // region 文本
    /** 正文主色 */
    var TEXT: Long = 0xFF333333
    /** 文本次灰区(副标题、描述) */
    var TEXT_SUB: Long = 0xFF666666
    /** 占位文本颜色 */
    var TEXT_PLACEHOLDER: Long = 0xFF999999
    /** 禁用文本色 */
    var TEXT_DISABLED: Long = 0xFFCCCCCC
    /** 主按钮上文本 */
    var TEXT_ON_PRIMARY: Long = 0xFFFFFFFF
    // endregion

    // region 表单控件
    /* 输入框背景色 */
    var FIELD_BG: Long = 0xFFF8F8F8
    /** 输入框边框 */
    var FIELD_BORDER: Long = 0xFFE5E5E5
    /** 错误态/必填标记*/
    var ERROR: Long = PRIMARY
    // endregion

    // region 容器
    /** 弹窗遮罩 */
    var MASK: Long = 0x99333333
    /** Sheet 类底图 */
    var SHEET_BG: Long = 0xFFffffff
    /** 分割线 */
    var DIVIDER: Long = 0xFFF0F0F0
    // endregion

    // region 间距
    /** 通用内边距 */
    var COMMON_PADDING: Float = 12f
    // endregion

    // region 尺寸
    var FIELD_HEIGHT: Float = 44f
    var FIELD_RADIUS: Float = 8f

    var BUTTON_HEIGHT: Float = 46f
    var BUTTON_RADIUS: Float = 12f

    var SHEET_RADIUS: Float = 15f
    // endregion

    //	region 废弃
    /** 主按钮颜色 */
    var PRIMARY_BTN_COLOR: Long
        get() = PRIMARY
        set(v) { PRIMARY = v }
    /** 公共品牌内边距大小 */
    var commonPadding: Float
        get() = COMMON_PADDING
        set(v) { COMMON_PADDING = v }
    //	endregion 废弃
}
