/*
 * Shows a promotion row for a family app. Its button opens an IHeartFamilyDialog, and binding
 * picks the message and button label by whether Constants.FamilyApp.PACKAGE_NAME is installed. The
 * bound item is ignored and unbinding does nothing.
 */
package com.jalsalin.tv.fragments.home

import androidx.leanback.widget.Presenter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalsalin.tv.R
import com.jalsalin.tv.customui.CtaButton
import com.jalsalin.tv.customui.IHeartFamilyDialog
import com.jalsalin.tv.utils.Constants
import com.jalsalin.tv.utils.isPackageInstalled

class FamilyPromotionPresenter() : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.family_promotion_layout, parent, false)
        // The listener is set once per created view and opens the dialog with the parent's
        // context, whatever the label currently says.
        view.findViewById<CtaButton>(R.id.btn_family_promotion_cta).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                IHeartFamilyDialog(parent.context, R.style.IHeartDialog).show()
            }
        })
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        viewHolder.view.apply {
            // Installed means offering to launch the app, and not installed means offering the
            // download; this is checked on every bind, so the text follows installs made between
            // binds.
            if (context.isPackageInstalled(Constants.FamilyApp.PACKAGE_NAME)) {
                findViewById<TextView>(R.id.tv_family_promotion_text).text =
                    resources.getText(R.string.enjoy_jalsalin_for_the_whole_family)
                findViewById<CtaButton>(R.id.btn_family_promotion_cta).text =
                    resources.getText(R.string.launch_ihr_family)
            } else {
                findViewById<TextView>(R.id.tv_family_promotion_text).text =
                    resources.getText(R.string.discover_family_friendly_jalsalin)
                findViewById<CtaButton>(R.id.btn_family_promotion_cta).text =
                    resources.getText(R.string.download_now)
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

}
