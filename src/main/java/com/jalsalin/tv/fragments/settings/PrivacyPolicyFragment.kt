/*
 * Shows the privacy policy. The presenter, constructed with this fragment as its
 * PolicyViewInterface, delivers text through loadPolicyText, which renders it as HTML and makes it
 * scrollable. Errors are reported through onError as a long toast.
 */
package com.jalsalin.tv.fragments.settings

import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.jalsalin.tv.R
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.presenters.PrivacyPolicyPresenter
import com.jalsalin.tv.presenters.interfaces.PolicyViewInterface
import com.jalsalin.tv.utils.toHtml

class PrivacyPolicyFragment : BaseFragment(), PolicyViewInterface {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.privacy_policy_fragment, container, false)
    }

    override fun getPresenter(): LifecycleObserver {
        // Unlike the other settings fragments, this creates a new presenter on every call instead
        // of caching one.
        return PrivacyPolicyPresenter(this)
    }

    override fun loadPolicyText(policyText: String) {
        // toHtml turns the markup string into styled text before it is assigned.
        view!!.findViewById<TextView>(R.id.privacyPolicyBody).text = policyText.toHtml()
        view!!.findViewById<TextView>(R.id.privacyPolicyBody).movementMethod = ScrollingMovementMethod()
    }

    override fun onError(message: String) {
        // requireContext throws if the fragment is not attached when the error arrives.
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    companion object {
        const val TAG = "PrivacyPolicyFragment"
    }
}
