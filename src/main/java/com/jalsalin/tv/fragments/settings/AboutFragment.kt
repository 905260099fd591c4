/*
 * Shows the app's about screen. It inflates a fixed layout, and once the view exists it fills the
 * version label from a format string using the installed package's versionName and makes the
 * content text scroll. The presenter is built lazily the first time getPresenter is called.
 */
package com.jalsalin.tv.fragments.settings

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleObserver
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalsalin.tv.R
import com.jalsalin.tv.fragments.BaseFragment
import com.jalsalin.tv.presenters.AboutPresenter

class AboutFragment: BaseFragment() {

    private val presenter by lazy { AboutPresenter() }

    override fun getFragmentTag(): String = TAG

    override fun getPresenter(): LifecycleObserver = presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.about_fragment, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // pull version string from resources, passing in our package version as an argument
        context?.apply {
            // The apply block is skipped when context is null, so nothing is filled if the
            // fragment is detached. Flags 0 fetch only basic package info, which is enough for
            // versionName.
            val version = getString(R.string.about_version,
                    packageManager.getPackageInfo(packageName, 0).versionName)
            // capitalize upper-cases only the first letter, so the label reads "AndroidTV "
            // followed by the formatted version string.
            this@AboutFragment.view!!.findViewById<TextView>(R.id.aboutVersion).text = "androidTV".capitalize() + " " + version
        }

        // set our content view as scrollable
        this.view!!.findViewById<TextView>(R.id.aboutContent).apply {
            // This lets the TextView scroll its own overflowing text in response to key presses.
            movementMethod = ScrollingMovementMethod()
        }
    }

    companion object {
        private const val TAG = "AboutFragment"
    }
}
