/*
 * Draws a loading indicator of three drops whose size and height follow the shared stage counter
 * in AkWaterLoadingState. Each drop column declares a conditional child for every entry in
 * WATER_PHASES, and only the one matching the current stage is shown. When the state object
 * advances waterStage, the shown drop changes in each column. The drop colour runs from primary to
 * a lighter mix of primary with white.
 */
package cn.calviria.core.ui

import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ColorStop
import com.tencent.kuikly.core.base.Direction
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.views.View

// 动画步进间隔（ms）
internal const val WATER_ANIM_STEP_MS = 300L

// 水滴各阶段的 (top, size)
internal val WATER_PHASES = listOf(
    Pair(24f, 10f), Pair(18f, 20f), Pair(12f, 30f), Pair(18f, 20f), Pair(24f, 10f)
)

/**
 * AKUI 水滴 Loading。
 */
fun ViewContainer<*, *>.AkWaterLoading(
    state: AkWaterLoadingState,
    primary: Long = AkUiTheme.PRIMARY
) {
    // Mixes 25% toward white. For example, 0xFF3366CC gives r 51→102, g 102→140 and b 204→216,
    // which is 0x668CD8.
    val primaryDark = mixWhite(primary, 0.25f)
    View {
        attr {
            flexDirectionRow()
            alignItemsCenter()
            height(42f)
        }
        // Three columns, each 26 wide. Only the first two get a right margin, so there is no
        // trailing gap after the last one.
        for (drop in 0 until 3) {
            View {
                attr {
                    size(26f, 42f)
                    if (drop < 2) marginRight(8f)
                }
                // The drop index offsets the stage, so the columns are out of step. At waterStage
                // 1, drop 0 shows phase 1 (top 18, size 20), drop 1 shows phase 2 (top 12, size
                // 30) and drop 2 shows phase 3. This makes the drops swell in a wave.
                WATER_PHASES.forEachIndexed { phase, (dotTop, dotSize) ->
                    vif({ (state.waterStage + drop) % WATER_PHASES.size == phase }) {
                        WaterDrop(dotTop = dotTop, dotSize = dotSize, primary = primary, primaryDark = primaryDark)
                    }
                }
            }
        }
    }
}

private fun ViewContainer<*, *>.WaterDrop(
    dotTop: Float, dotSize: Float, primary: Long, primaryDark: Long
) {
    View {
        attr {
            // The drop is absolutely positioned, so every phase is placed by its own top value
            // inside the 42-high column. Phase 2 has top 12 and size 30, which reaches exactly 42.
            positionAbsolute()
            top(dotTop)
            left(4f)
            size(dotSize, dotSize)
            borderRadius(dotSize / 2f)
            backgroundLinearGradient(
                Direction.TO_BOTTOM_RIGHT,
                ColorStop(Color(primary), 0f),
                ColorStop(Color(primaryDark), 1f)
            )
        }
        // 高光点
        View {
            attr {
                positionAbsolute()
                // The highlight scales with the drop. For size 30 it sits 4.8 from the top and
                // right and is 6.6 across. Its radius of 0.11 × size is half its width, which
                // makes it a circle.
                top(dotSize * 0.16f)
                right(dotSize * 0.16f)
                size(dotSize * 0.22f, dotSize * 0.22f)
                borderRadius(dotSize * 0.11f)
                backgroundColor(Color(0xB3FFFFFF))
            }
        }
    }
}

// 按比例 t 将 RGB 各分量向白色混合（保留 alpha）
private fun mixWhite(c: Long, t: Float): Long {
    // The alpha byte above bit 23 is kept as it is. Each channel moves toward 255 by fraction t and
    // is truncated by toInt.
    val r = ((c shr 16) and 0xFF).toFloat()
    val g = ((c shr 8) and 0xFF).toFloat()
    val b = (c and 0xFF).toFloat()
    return (c and 0xFF000000L) or (((b + (255f - b) * t).toInt() and 0xFF) or
            ((((r + (255f - r) * t).toInt() and 0xFF) shl 16) or
            (((g + (255f - g) * t).toInt() and 0xFF) shl 8))).toLong()
}
