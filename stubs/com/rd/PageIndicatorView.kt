// Stand-in for com.rd:pageindicatorview's PageIndicatorView, which Maven Central does not serve:
// draws `count` dots in a row, the one at `selection` in full white and the others dimmed.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws `count` dots in a row with a fixed 4dp radius and 8dp gap, all white, the one at
 * `selection` opaque and the rest at 40% alpha, redrawn without animation; this stub reads none of
 * the library's XML attributes.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val radius = 4 * resources.displayMetrics.density
    private val spacing = 8 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var count = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    var selection = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = paddingLeft + paddingRight + (count * 2 * radius + maxOf(count - 1, 0) * spacing).toInt()
        val height = paddingTop + paddingBottom + (2 * radius).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            paint.color = if (i == selection) Color.WHITE else Color.argb(102, 255, 255, 255)
            canvas.drawCircle(paddingLeft + radius + i * (2 * radius + spacing), centerY, radius, paint)
        }
    }
}
