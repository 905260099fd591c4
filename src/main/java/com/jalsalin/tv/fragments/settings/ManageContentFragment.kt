/*
 * Settings screen with two mutually exclusive autoplay buttons. Clicks go to the presenter, and
 * the ManageContentView callbacks set which button is checked, so the checked state follows those
 * callbacks and not the click itself. One shared focus listener scrolls the ScrollView to its
 * bottom whenever either button gains focus.
 */
package com.jalsalin.tv.fragments.settings

import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.jalsalin.tv.R
import com.jalsalin.tv.customui.IHeartButton
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.presenters.ManageContentPresenter
import com.jalsalin.tv.presenters.interfaces.ManageContentView
import com.jalsalin.tv.utils.IHeartPrefs

class ManageContentFragment: BaseFragment(), ManageContentView {

    /**
     * The amount is the content bottom (last child's bottom plus bottom padding) minus the current
     * visible bottom (scrollY plus height). For example, a child bottom of 1200 with padding 40
     * gives 1240, and scrollY 300 with height 700 gives 1000, so it scrolls by 240. When already
     * at the bottom, the amount is 0.
     */
    private val scrollToBottomOnFocusListener = object: IHeartButton.OnFocusChangeListener {
        override fun onFocusChange(btn: IHeartButton, hasFocus: Boolean) {
            if (hasFocus) {
                val currentScrollY = view!!.findViewById<ScrollView>(R.id.scroller).scrollY

                val bottomMostPoint = view!!.findViewById<ScrollView>(R.id.scroller)
                        .getChildAt(view!!.findViewById<ScrollView>(R.id.scroller).childCount - 1).bottom +
                        view!!.findViewById<ScrollView>(R.id.scroller).paddingBottom

                val autoScrollAmount = bottomMostPoint - (currentScrollY +
                        view!!.findViewById<ScrollView>(R.id.scroller).height)

                view!!.findViewById<ScrollView>(R.id.scroller).smoothScrollBy(0, autoScrollAmount)
            }
        }
    }

    /**
     * lazy defers construction until first use, when the fragment can pass itself as the view.
     * IHeartPrefs is created fresh here for the presenter.
     */
    private val presenter by lazy { ManageContentPresenter(this, IHeartPrefs()) }

    override fun getFragmentTag(): String = TAG

    override fun getPresenter(): LifecycleObserver = presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.manage_content_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<IHeartButton>(R.id.enableAutoPlay).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                presenter.enableAutoPlay()
            }
        })

        this.view!!.findViewById<IHeartButton>(R.id.disableAutoPlay).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                presenter.disableAutoPlay()
            }
        })

        // The same listener instance is attached to both buttons, so focusing either one triggers
        // the scroll.
        this.view!!.findViewById<IHeartButton>(R.id.enableAutoPlay).addOnFocusChangeListener(scrollToBottomOnFocusListener)
        this.view!!.findViewById<IHeartButton>(R.id.disableAutoPlay).addOnFocusChangeListener(scrollToBottomOnFocusListener)
    }

    /**
     * Each callback sets both buttons, which keeps exactly one of them checked.
     */
    override fun setAutoPlayEnabled() {
        view!!.findViewById<IHeartButton>(R.id.enableAutoPlay).setChecked(true)
        view!!.findViewById<IHeartButton>(R.id.disableAutoPlay).setChecked(false)
    }

    override fun setAutoPlayDisabled() {
        view!!.findViewById<IHeartButton>(R.id.enableAutoPlay).setChecked(false)
        view!!.findViewById<IHeartButton>(R.id.disableAutoPlay).setChecked(true)
    }

    /**
     * This is a no-op by design, so any presenter error leaves the screen unchanged.
     */
    override fun showError(errorMessage: String) {
        // errors are not displayed on this screen
    }

    companion object {
        private const val TAG = "ManageContentFragment"
    }
}
