/*
 * Shows the terms of use text in the privacy policy page layout. The view is inflated here, and
 * getPresenter ties a TermsOfUsePresenter to this fragment, which acts as its TermsViewInterface.
 * The presenter then calls loadTermsText with the text, or onError with a message that is shown as
 * a long toast.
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
import com.jalsalin.tv.presenters.TermsOfUsePresenter
import com.jalsalin.tv.presenters.interfaces.TermsViewInterface
import com.jalsalin.tv.utils.toHtml

/**
 * Shows the terms of use in the same page layout as the privacy policy.
 */
class TermsOfUseFragment : BaseFragment(), TermsViewInterface {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the privacy policy layout, so the terms text goes into privacyPolicyBody.
        return inflater.inflate(R.layout.privacy_policy_fragment, container, false)
    }

    override fun getPresenter(): LifecycleObserver {
        // Builds a new presenter bound to this view on every call.
        return TermsOfUsePresenter(this)
    }

    override fun loadTermsText(termsText: String) {
        // Must be called while the fragment's view exists, or the view!! access throws. The text
        // is rendered as HTML and given a scrolling movement method, so long text can be scrolled
        // inside the TextView.
        view!!.findViewById<TextView>(R.id.privacyPolicyBody).text = termsText.toHtml()
        view!!.findViewById<TextView>(R.id.privacyPolicyBody).movementMethod = ScrollingMovementMethod()
    }

    override fun onError(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    companion object {
        const val TAG = "TermsOfUseFragment"
    }
}
