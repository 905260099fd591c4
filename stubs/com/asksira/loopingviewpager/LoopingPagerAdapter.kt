// Stand-in for com.asksira:loopingviewpager's LoopingPagerAdapter, which Maven Central does not
// serve: when looping, page 0 repeats the last item and the last page repeats the first, so
// LoopingViewPager can jump from a copy to the real page.
package com.asksira.loopingviewpager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class LoopingPagerAdapter<T>(
    context: Context,
    private val itemList: List<T>,
    isInfinite: Boolean
) : PagerAdapter() {

    internal val isLooping = isInfinite && itemList.size > 1

    protected abstract fun inflateView(type: Int, container: ViewGroup, position: Int): View

    protected abstract fun bindView(view: View, position: Int, type: Int)

    /**
     * The index in the item list shown at a pager position.
     */
    internal fun listPosition(pagerPosition: Int): Int =
        if (isLooping) (pagerPosition - 1 + itemList.size) % itemList.size else pagerPosition

    override fun getCount(): Int = if (isLooping) itemList.size + 2 else itemList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val listPosition = listPosition(position)
        // The view type is always 0 here, whereas the library asks getItemViewType for it.
        val view = inflateView(0, container, listPosition)
        bindView(view, listPosition, 0)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
}
