/*
 * A settings row: it inflates the settings_item layout into itself, then fills its label and arrow
 * from XML attributes. After that, callers change the label text, typeface and arrow through the
 * public setters, each of which looks up its child view again. Both constructors take an
 * AttributeSet, so the view is built from layout XML.
 */
package com.jalsalin.tv.customui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalsalin.tv.R

class SettingsItemView(context: Context, attrs: AttributeSet, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    init {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet, defStyleAttr: Int) {
        // Inflating first is required, because the findViewById calls below only find settingsText
        // and settingsArrow once they are children of this view.
        View.inflate(context, R.layout.settings_item, this)

        // Both attributes are read before recycle(), since the TypedArray must not be used after
        // it is recycled.
        val array = context.obtainStyledAttributes(
                attrs, R.styleable.SettingsItemView, defStyleAttr, 0)
        val text = array.getText(R.styleable.SettingsItemView_settingsText)
        // An unset arrowVisible defaults to false, so the arrow starts hidden.
        val arrowVisible = array.getBoolean(R.styleable.SettingsItemView_arrowVisible, false)


        array.recycle()


        val settingsText = findViewById<TextView>(R.id.settingsText) as TextView
        settingsText.text = text
        setTypeface(Typeface.DEFAULT)

        val settingsArrow = findViewById<ImageView>(R.id.settingsArrow)
        // GONE rather than INVISIBLE, so a hidden arrow takes no room in the row.
        settingsArrow.visibility = if (arrowVisible) View.VISIBLE else View.GONE
    }

    fun setTypeface(typeface: Typeface) {
        (findViewById<TextView>(R.id.settingsText)).typeface = typeface
    }

    fun showArrow() {
        (findViewById<ImageView>(R.id.settingsArrow)).visibility = View.VISIBLE
    }

    fun hideArrow() {
        (findViewById<ImageView>(R.id.settingsArrow)).visibility = View.GONE
    }


    fun setText(text: String) {
        (findViewById<TextView>(R.id.settingsText)).text = text
    }

}
