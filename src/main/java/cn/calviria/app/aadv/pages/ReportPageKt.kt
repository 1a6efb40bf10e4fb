package cn.calviria.app.aadv.pages

/** 举报原因 */
internal val REASONS = listOf(
    "illegal" to "违法违规内容",
    "plagiarism" to "侵权 / 抄袭",
    "misleading" to "虚假或误导信息",
    "spam" to "广告导流 / 垃圾信息",
    "other" to "其他"
)
