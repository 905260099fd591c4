/*
 * Supplies carousel pages from a list of MediaItems to a looping pager. inflateView creates a page
 * and tags it with its item, and bindView loads that item's image twice, once fitted and once
 * blurred as a backdrop. It then colours the page overlay by comparing the tag with the shared
 * CURRENT_ITEM.
 */
package com.jalsalin.tv.fragments.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.asksira.loopingviewpager.LoopingPagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.jalsalin.tv.R
import com.jalsalin.tv.models.MediaItem
import jp.wasabeef.glide.transformations.BlurTransformation

class CarouselAdapter(
    val context: Context,
    val items: List<MediaItem>,
    isInfinite: Boolean = true
) : LoopingPagerAdapter<MediaItem>(context, items, isInfinite) {

    override fun inflateView(type: Int, container: ViewGroup, position: Int): View {

        val view = LayoutInflater.from(container.context).inflate(R.layout.carousel_item, container, false)
        // The tag is what bindView and CarouselPresenter's page listener compare with CURRENT_ITEM
        // to pick the overlay background.
        view.setTag(items[position])
        return view
    }

    override fun bindView(view: View, position: Int, type: Int) {
        // The sharp copy is fitted inside its view without cropping, while the second load
        // center-crops and blurs the same URL, starting from a thumbnail at 20% size.
        Glide.with(view.context)
                .load(items[position].imageUrl)
                .apply(RequestOptions().centerInside())
                .into(view.findViewById(R.id.image) as ImageView)

        Glide.with(view.context)
            .load(items[position].imageUrl)
            .thumbnail(0.2F)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(listOf(CenterCrop(), BlurTransformation(25, 30)))))
            .into(view.findViewById(R.id.blur) as ImageView)
        // Marks the page holding CURRENT_ITEM, the same rule the presenter's page listener applies
        // to every attached page after each change.
        view.findViewById<View>(R.id.overlay)?.setBackgroundResource(
            if (view.tag == CURRENT_ITEM) {
                R.drawable.carousel_selected_background
            } else {
                R.drawable.carousel_unselected_background
            }
        )
    }
}
