// Stand-in for com.asksira:loopingviewpager's LoopingViewPager, which Maven Central does not serve:
// a ViewPager that, with a looping LoopingPagerAdapter, starts on the first real page and, once it
// settles on a copy page at either end, jumps to the real page it copies, so paging never ends.
package com.asksira.loopingviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * XML attributes are not read and pages never auto-scroll, unlike the library's LoopingViewPager.
 */
class LoopingViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    interface IndicatorPageChangeListener {
        fun onIndicatorProgress(selectingPosition: Int, progress: Float)
        fun onIndicatorPageChange(newIndicatorPosition: Int)
    }

    private var indicatorPageChangeListener: IndicatorPageChangeListener? = null

    private val loopingAdapter: LoopingPagerAdapter<*>?
        get() = (adapter as? LoopingPagerAdapter<*>)?.takeIf { it.isLooping }

    /**
     * The index in the adapter's item list of the current page.
     */
    val indicatorPosition: Int
        get() = indicatorOf(currentItem)

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicatorPageChangeListener?.onIndicatorProgress(
                    indicatorOf(if (positionOffset > 0f) position + 1 else position), positionOffset)
            }

            override fun onPageSelected(position: Int) {
                indicatorPageChangeListener?.onIndicatorPageChange(indicatorOf(position))
            }

            override fun onPageScrollStateChanged(state: Int) {
                val count = loopingAdapter?.count ?: return
                if (state == SCROLL_STATE_IDLE) {
                    when (currentItem) {
                        0 -> setCurrentItem(count - 2, false)
                        count - 1 -> setCurrentItem(1, false)
                    }
                }
            }
        })
    }

    private fun indicatorOf(position: Int): Int = loopingAdapter?.listPosition(position) ?: position

    fun setIndicatorPageChangeListener(listener: IndicatorPageChangeListener?) {
        indicatorPageChangeListener = listener
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(adapter)
        if (loopingAdapter != null) setCurrentItem(1, false)
    }
}
