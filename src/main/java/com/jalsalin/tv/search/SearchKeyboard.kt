/*
 * Provides an on-screen keyboard for TV remotes: a 4-by-7 grid of letter keys sits above a bar
 * with a layout switch, a spacebar and a backspace, and key presses are fed into a TextView passed
 * to link. The keys are built only after the first layout pass, because their square size comes
 * from the view's measured width. Every key records itself as the last focused view so takeFocus
 * can return there. The switch key relabels the existing grid keys in place rather than rebuilding
 * them.
 */
package com.jalsalin.tv.search

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalsalin.tv.R
import com.jalsalin.tv.app

class SearchKeyboard(context: Context?, attrs: AttributeSet?)
    : LinearLayout(context, attrs){

    /**
     * Letter layout. Its row and column counts fix the grid size, so NUMS and FR_NUMS must have at
     * least as many rows and columns for setKeyboardKeys to fill every cell.
     */
    private val KEYS = arrayOf(
        arrayOf("A", "B", "C", "D", "E", "F", "G"),
        arrayOf("H", "I", "J", "K", "L", "M", "N"),
        arrayOf("O", "P", "Q", "R", "S", "T", "U"),
        arrayOf("V", "W", "X", "Y", "Z", "-", "/"))

    private val NUMS = arrayOf(
        arrayOf("1", "2", "3", "4", "5", "6", "7"),
        arrayOf("8", "9", "0", ".", "!", "?", ","),
        arrayOf(":", ";", "*", "@", "#", "$", "%"),
        arrayOf("&", "(", ")", "'", "\"", "=", "+")
    )

    /**
     * Used instead of NUMS when the app locale language is French. Only the last row differs, with
     * accented letters in place of some symbols.
     */
    private val FR_NUMS = arrayOf(
        arrayOf("1", "2", "3", "4", "5", "6", "7"),
        arrayOf("8", "9", "0", ".", "!", "?", ","),
        arrayOf(":", ";", "*", "@", "#", "$", "%"),
        arrayOf("É", "Ê", "È", "ç", "\"", "=", "+")
    )

    private val grid: GridLayout
    private var listener: KeyClickListener? = null
    /**
     * Set by every key's focus listener and cleared on detach, so takeFocus can return focus to
     * the key the user last left.
     */
    private var lastFocusedChild: View? = null
    private var keySize: Int = 0

    init {
        orientation = VERTICAL
        grid = GridLayout(context)
        grid.columnCount = KEYS[0].size
        grid.rowCount = KEYS.size
        grid.alignmentMode = GridLayout.ALIGN_BOUNDS
        val inflater = LayoutInflater.from(context)
        // Deferred to a posted runnable because measuredWidth is still zero during construction.
        // With a width of 700 px each key is 100 px square, and the bottom bar's 2 + 3 + 2 key
        // widths add back up to the same 700 px.
        post {
            keySize = measuredWidth / grid.columnCount
            addKeysToGrid(inflater)
            addView(grid)
            addView(createBottomBar(inflater))
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the stored view, so a later takeFocus falls back to the first grid key.
        lastFocusedChild = null
    }

    /**
     * Replaces any earlier listener. Presses append to textView only while it holds fewer than
     * MAX_CHARS characters, and delete removes the last character, doing nothing when the text is
     * empty.
     */
    fun link(textView: TextView){
        listener = object : KeyClickListener{
            override fun onKeyClick(view: View, key: String) {
                if(textView.text.length < MAX_CHARS){
                    textView.text = "${textView.text}$key"
                }
            }

            override fun onDelete() {
                if(textView.length() > 0)
                    textView.text = textView.text.subSequence(0, textView.length()-1).toString()
            }
        }
    }

    /**
     * When reset is true, or nothing has been focused yet, focus goes to the first grid child,
     * which is A in the letter layout.
     */
    fun takeFocus(reset: Boolean = false){
        if(reset) lastFocusedChild = null
        if(lastFocusedChild!=null) lastFocusedChild?.requestFocus()
        else grid.getChildAt(0).requestFocus()
    }

    private fun addKeysToGrid(inflater: LayoutInflater){
        for(row in 0 until KEYS.size){
            for(column in 0 until KEYS[row].size){
                val key = createKey(inflater, row, column, KEYS[row][column])
                grid.addView(key)
                try{
                    // Each row's last key takes that row's end id, and the row's first key points
                    // left to it, so pressing left on the first column wraps to the end of the
                    // same row.
                    val nextFocusId = KEYBOARD_END_IDS[row]
                    if(column == KEYS[row].size-1){
                        key.id = nextFocusId
                    }else if(column == 0){
                        key.nextFocusLeftId = nextFocusId
                    }
                }catch (e: IndexOutOfBoundsException){}
            }
        }
    }

    private fun createKey(inflater: LayoutInflater, row: Int, column: Int, key: String): TextView{
        val keyView = inflater.inflate(R.layout.item_key, grid, false) as TextView
        keyView.setOnClickListener {
            // Reads the label at click time rather than the key given at creation, so relabelling
            // by setKeyboardKeys changes what gets typed.
            listener?.onKeyClick(it, keyView.text.toString())
        }
        keyView.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus){
                lastFocusedChild = view
            }
        }
        keyView.text = key
        val keyParams = GridLayout.LayoutParams()
        keyParams.width = keySize
        keyParams.height = keySize
        keyParams.setGravity(Gravity.CENTER)
        // Explicit row and column specs pin each key to its own cell.
        keyParams.columnSpec = GridLayout.spec(column)
        keyParams.rowSpec = GridLayout.spec(row)
        keyView.layoutParams = keyParams
        return keyView
    }

    private fun createBottomBar(inflater: LayoutInflater): LinearLayout{
        val bar = LinearLayout(context)
        bar.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        bar.orientation = HORIZONTAL
        val keySwapper = createKeySwapper(inflater, bar)
        // Pressing left on the switch key wraps to the backspace, which takes this id below,
        // matching the row wrap used in the grid.
        keySwapper.nextFocusLeftId = R.id.keyboard_focus_id_5
        bar.addView(keySwapper)
        bar.addView(createSpacebar(inflater, bar))
        val backspace = createBackspace(inflater, bar)
        backspace.id = R.id.keyboard_focus_id_5
        bar.addView(backspace)
        return bar
    }

    private fun createKeySwapper(inflater: LayoutInflater, container: ViewGroup): View{
        val key = inflater.inflate(R.layout.item_key, container, false) as TextView
        key.layoutParams = LinearLayout.LayoutParams(keySize*2, keySize)
        key.text = KEY_123
        key.setOnClickListener {
            // The label doubles as the mode state. While it reads &123, letters are showing, so a
            // click loads the symbol layout and changes the label to ABC; the next click reverses
            // both.
            if(key.text == KEY_123){
                when(app.locale.language){
                    "fr" -> setKeyboardKeys(FR_NUMS)
                    else -> setKeyboardKeys(NUMS)
                }
                key.text = KEY_ABC
            }else{
                setKeyboardKeys(KEYS)
                key.text = KEY_123
            }
        }
        key.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus){
                lastFocusedChild = view
            }
        }
        return key
    }

    private fun createSpacebar(inflater: LayoutInflater, container: ViewGroup): View{
        val spacebar = inflater.inflate(R.layout.item_key_image, container, false) as FrameLayout
        val image = spacebar.findViewById<ImageView>(R.id.key_icon)
        spacebar.layoutParams = LinearLayout.LayoutParams(keySize*3, keySize)
        image.setImageResource(R.drawable.ic_spacebar)
        spacebar.setOnClickListener {
            listener?.onKeyClick(it, " ")
        }
        spacebar.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus){
                // The container is stored directly, since the listener ignores its view argument.
                lastFocusedChild = spacebar
            }
            // The icon follows focus and switches back to the plain spacebar when focus leaves.
            image.setImageResource(
                if(hasFocus) R.drawable.ic_spacebar_focused
                else R.drawable.ic_spacebar)
        }
        return spacebar
    }

    private fun createBackspace(inflater: LayoutInflater, container: ViewGroup): View{
        val delView = inflater.inflate(R.layout.item_key_image, container, false) as FrameLayout
        val icon = delView.findViewById<ImageView>(R.id.key_icon)
        delView.layoutParams = LinearLayout.LayoutParams(keySize*2, keySize)
        icon.setImageResource(R.drawable.ic_backspace)
        delView.setOnClickListener {
            listener?.onDelete()
        }
        delView.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus){
                lastFocusedChild = delView
            }
            icon.setImageResource(
                if(hasFocus) R.drawable.ic_backspace_focused
                else R.drawable.ic_backspace)
        }
        return delView
    }

    /**
     * Relies on the grid children being in row-major order, as addKeysToGrid added them. Child n
     * is row n / 7, column n % 7, so child 8 gets newKeys[1][1].
     */
    private fun setKeyboardKeys(newKeys: Array<Array<String>>) {
        var childIndex = 0
        for(row in 0 until grid.rowCount){
            for(column in 0 until grid.columnCount){
                val key = grid.getChildAt(childIndex++) as TextView
                key.text = newKeys[row][column]
            }
        }
    }

    companion object {
        private const val MAX_CHARS = 30
        private const val KEY_123 = "&123"
        private const val KEY_ABC = "ABC"

        /**
         * One id per grid row, given to that row's last key and used as the left-focus target of
         * its first key.
         */
        val KEYBOARD_END_IDS = arrayOf(
            R.id.keyboard_focus_id_1,
            R.id.keyboard_focus_id_2,
            R.id.keyboard_focus_id_3,
            R.id.keyboard_focus_id_4)
    }

    interface KeyClickListener{
        fun onKeyClick(view: View, key: String)
        fun onDelete()
    }


}
