/*
 * Runs a settings screen whose left-hand items each show a child page in fragmentContainer when
 * they gain focus. onCreate reads the launch flag, and onViewCreated wires focus listeners, picks
 * the first page and subscribes to the event bus. onFocusChange then swaps pages, reading
 * lastFocusedView and lastKeyCode, which the other methods share. Back presses move focus between
 * activity views, and five clicks on the about item start an animation over the whole activity
 * content.
 */
package com.jalsalin.tv.fragments.settings

import androidx.lifecycle.LifecycleObserver
import android.graphics.Typeface
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalsalin.tv.BuildConfig
import com.jalsalin.tv.R
import com.jalsalin.tv.customui.SettingsItemView
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.interfaces.AccountChangedListener
import com.jalsalin.tv.interfaces.KeyEventListener
import com.jalsalin.tv.interfaces.OnBackPressedListener
import com.jalsalin.tv.isPremiumAccount
import com.jalsalin.tv.networking.models.RefreshScreenEvent
import com.jalsalin.tv.presenters.SettingsPresenter
import com.jalsalin.tv.utils.RxEventBus
import com.jalsalin.tv.utils.gone
import com.jalsalin.tv.utils.show
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.settings_fragment_layout.view.*

class SettingsFragment : BaseFragment(), KeyEventListener, OnBackPressedListener, View.OnFocusChangeListener, AccountChangedListener {
    private val settingsPresenter by lazy { SettingsPresenter() }
    // The item whose page is currently shown; a second focus on the same item does not replace its
    // page.
    private var lastFocusedView: View? = null
    // Most recent key code from onKeyDown, null until the first key; onFocusChange reads it to
    // decide whether to keep the arrow.
    private var lastKeyCode: Int? = null
    // Holds the event bus subscription from onViewCreated so onDestroyView can end it.
    private val eventBusDisposable = CompositeDisposable()
    private var clicks = 0
    private var showSubscriptions = false

    override fun getFragmentTag() = TAG

    override fun getPresenter(): LifecycleObserver = settingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment created without newInstance has no arguments, so the flag defaults to false.
        showSubscriptions = arguments?.getBoolean(ARG_SHOULD_LAUNCH_SUBSCRIPTION_FRAGMENT) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isPremiumAccount) {
            requireView().subscription.gone()
        }

        //left nav controls
        requireView().account.nextFocusUpId = com.clearchannel.jalsalin.tw.R.id.settingsTextView

        // All six items share this fragment as focus listener, so focus alone drives which child
        // page is shown.
        requireView().account.onFocusChangeListener = this
        requireView().about.onFocusChangeListener = this
        requireView().privacy.onFocusChangeListener = this
        requireView().manage.onFocusChangeListener = this
        requireView().terms.onFocusChangeListener = this
        requireView().subscription.onFocusChangeListener = this

        // A premium account has no subscription item to focus, so it gets the sign-in page.
        if (showSubscriptions && !isPremiumAccount) {
            showSubscriptionPage()
        } else {
            showSignIn()
        }

        // Non-fireTV flavors hide the item, and fireTV shows it only to accounts that are not
        // premium, as onAccountChanged does.
        requireView().subscription.visibility = if (BuildConfig.FLAVOR == "fireTV" && !isPremiumAccount) View.VISIBLE else View.GONE

        // Observed on the main thread because the handler moves view focus; events other than
        // RefreshScreenEvent are ignored.
        eventBusDisposable.add(RxEventBus.getInstance().events
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it is RefreshScreenEvent) {
                        showSubscriptionPage()
                    }
                })

        requireView().about.setOnClickListener {
            // The count resets on the fifth click, so ten clicks trigger the animation twice.
            clicks += 1
            if (clicks == 5) {
                easterEgg()
                clicks = 0
            }
        }
    }

    override fun onAccountChanged() {
        // Applies the same visibility rule as onViewCreated, so an account change updates the
        // subscription item without rebuilding the view.
        if (BuildConfig.FLAVOR == "fireTV" && !isPremiumAccount) {
            requireView().subscription.show()
        } else {
            requireView().subscription.gone()
        }
    }

    // Returns true when it moved focus. If settingsTextView is not focused it takes focus; if it
    // is, homeTextView takes focus. Returns false when the needed view is missing.
    override fun onBackPressed(): Boolean {
        val settingsTextView = activity?.findViewById<View>(com.clearchannel.jalsalin.tw.R.id.settingsTextView)

        return if (settingsTextView != null) {
            if (!settingsTextView.isFocused) {
                settingsTextView.requestFocus()
                true
            } else {
                activity?.findViewById<View>(com.clearchannel.jalsalin.tw.R.id.homeTextView)?.let {
                    it.requestFocus()
                    true
                } ?: false
            }

        } else {
            false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the bus subscription so a late RefreshScreenEvent does not call requireView after
        // the view is gone, which would throw.
        eventBusDisposable.clear()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        lastKeyCode = keyCode
        // Only records the key; returning false leaves the event unconsumed for other handlers.
        return false
    }

    fun isOnAccountPage() = childFragmentManager.findFragmentById(R.id.fragmentContainer) is SignInFragment

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v is SettingsItemView) {
            if (hasFocus) {
                v.setTypeface(Typeface.DEFAULT_BOLD)
                v.showArrow()

                //update fragment
                if (lastFocusedView != v) {
                    val newFrag = createFragment(v)
                    childFragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainer, newFrag)
                            .commitAllowingStateLoss()
                }

                lastFocusedView = v
            } else {
                v.setTypeface(Typeface.DEFAULT)
                // After a DPAD_RIGHT press the unfocused item keeps its arrow, so it still marks
                // the page being shown.
                if (lastKeyCode == null || lastKeyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    v.hideArrow()
                }
            }
        }
    }

    private fun showSignIn() {
        // Recording account here stops its first focus event from replacing the same page again.
        lastFocusedView = requireView().account
        requireView().account.showArrow()
        childFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, createFragment(requireView().account))
                .commit()
    }

    // Only moves focus; onFocusChange then loads the subscription page.
    fun showSubscriptionPage() {
        //update focus to subscriptions
        requireView().subscription.requestFocus()
    }

    private fun createFragment(v: View): Fragment {
        // Matches the exact item view; any other view throws.
        return when (v) {
            requireView().account -> SignInFragment()
            requireView().about -> AboutFragment()
            requireView().privacy -> PrivacyPolicyFragment()
            requireView().manage -> ManageContentFragment()
            requireView().terms -> TermsOfUseFragment()
            // The premium check happens when the page is created, so a later account change shows
            // up only on the next swap.
            requireView().subscription -> if (isPremiumAccount) {
                SubscriptionPremiumFragment()
            } else {
                SubscriptionFragment()
            }
            else -> throw java.lang.IllegalArgumentException("Invalid view: $v")
        }
    }

    private fun easterEgg() {
        // Moves focus to homeTextView, picks one technique, plays it on the content root, then
        // through onEnd plays it on every leaf view under the root.
        activity?.let {
            it.findViewById<View>(com.clearchannel.jalsalin.tw.R.id.homeTextView)?.requestFocus()

            it.findViewById<ViewGroup>(android.R.id.content)?.let { root ->
                val technique = EasterEggTechnique()
                technique
                        .composer
                        .onEnd { EasterEggAnimator(root, technique) }
                        .playOn(root)
            }
        }
    }

    companion object {
        private const val TAG = "SettingsFragment"
        private const val ARG_SHOULD_LAUNCH_SUBSCRIPTION_FRAGMENT = "should_launch_subscription_fragment"
        /**
         * The flag goes into arguments so the fragment can read it back in onCreate, including
         * after the system recreates it.
         */
        fun newInstance(shouldLaunchSubscriptionFragment: Boolean): SettingsFragment {
            return SettingsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_SHOULD_LAUNCH_SUBSCRIPTION_FRAGMENT, shouldLaunchSubscriptionFragment)
                }
            }
        }
    }
}
