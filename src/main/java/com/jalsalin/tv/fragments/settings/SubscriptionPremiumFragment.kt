/*
 * Shows when the premium subscription ends. setExpirationDateText reads the account's stored
 * expiration value, converts it to a date string through Helpers and passes it to the presenter.
 * The presenter then calls back onExpirationDateValid or onExpirationDateInvalid, and each
 * callback writes the subtitle.
 */
package com.jalsalin.tv.fragments.settings

import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalsalin.tv.R
import com.jalsalin.tv.accountSubscriptionType
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.presenters.SubscriptionPremiumPresenter
import com.jalsalin.tv.presenters.interfaces.SubscriptionPremiumInterface
import com.jalsalin.tv.utils.Helpers

import kotlinx.android.synthetic.main.subscription_premium_fragment.*

class SubscriptionPremiumFragment: BaseFragment(), SubscriptionPremiumInterface {

    override fun getFragmentTag(): String = TAG

    private val presenter by lazy { SubscriptionPremiumPresenter(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscription_premium_fragment, container, false)
    }

    override fun getPresenter(): LifecycleObserver = presenter

    override fun setExpirationDateText() {
        // A missing subscription type or expiration date becomes 0L before conversion, leaving the
        // presenter to judge the result.
        presenter.onExpirationDateCall(Helpers.expirationDateLongToDate(accountSubscriptionType?.expirationDate ?: 0L))
    }

    override fun onExpirationDateValid(date: String) {
        // The date string fills the placeholder in subscription_ends_on.
        subscriptionSubtitle.text = getString(R.string.subscription_ends_on, date)
    }

    override fun onExpirationDateInvalid() {
        subscriptionSubtitle.text = getString(R.string.subscription_date_not_found)
    }

    companion object {
        const val TAG = "SubscriptionPremiumFragment"
    }
}
