package cn.calviria.core.ui

/**
 * 选择器选项：label 用于展示，value 为选中后回传的值
 */
data class SelectorOption(val label: String, val value: String)
