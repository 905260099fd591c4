/*
 * Streams a TextView's text, after each edit, as Strings from a new PublishSubject.
 */
package com.jalsalin.tv.search

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import io.reactivex.subjects.PublishSubject

object RxSearchObserver {

    /**
     * Each call adds a listener that is never removed, and edits made before anyone subscribes are
     * dropped.
     */
    fun fromView(textView:TextView):PublishSubject<String>{
        val subject = PublishSubject.create<String>()
        textView.addTextChangedListener(object:TextWatcher{
            // Runs for text set from code too.
            override fun afterTextChanged(s: Editable) {subject.onNext(s.toString())}
            override fun beforeTextChanged(s: CharSequence, start:Int, count:Int, after:Int) {}
            override fun onTextChanged(s: CharSequence, start:Int, before:Int, count:Int) {}
        })
        return subject
    }
}
