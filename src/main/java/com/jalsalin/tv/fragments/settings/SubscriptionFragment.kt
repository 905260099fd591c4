/*
 * Shows the subscription screen for accounts that can upgrade. The subscribe button starts hidden,
 * and a non-premium user gets an upgrade toast when the view is created. Its click handler asks
 * the account's subscription type for an action code and opens an IHeartPlusDialog with that code
 * unless the code is 0. SubscriptionPresenter is exposed as the lifecycle observer.
 */
package com.jalsalin.tv.fragments.settings

import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalsalin.tv.R
import com.jalsalin.tv.accountSubscriptionType
import com.jalsalin.tv.isNotPremiumUser
import com.jalsalin.tv.customui.IHeartPlusDialog
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.presenters.SubscriptionPresenter
import com.jalsalin.tv.presenters.interfaces.SubscriptionInterface
import com.jalsalin.tv.utils.ToastMessenger
import com.jalsalin.tv.utils.hide

import kotlinx.android.synthetic.main.subscription_fragment.*

class SubscriptionFragment: BaseFragment(), SubscriptionInterface {

    override fun getFragmentTag(): String = TAG

    private val presenter by lazy { SubscriptionPresenter(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscription_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing in this class makes the button visible again.
        subscribeButton.hide()
        if (isNotPremiumUser()) {
            ToastMessenger.UPGRADE.showMessage()
        }
    }

    override fun onInitClickListener() {
        subscribeButton.setOnClickListener {
            // The code comes from the current account's subscription type at click time, not at
            // setup.
            val action = accountSubscriptionType?.subscribeButtonAction()
            // 0 opens nothing, and any other code is passed straight to the dialog as its action.
            when(action) {
                0 -> {
                    // no dialog for this action
                }
                else -> {
                    IHeartPlusDialog(context!!, R.style.IHeartDialog, action!!).show()
                }
            }
        }
    }

    override fun getPresenter(): LifecycleObserver = presenter

    companion object {
        const val TAG = "SubscriptionFragment"
    }
}
