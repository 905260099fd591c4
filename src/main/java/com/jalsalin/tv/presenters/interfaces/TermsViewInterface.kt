/*
 * Implemented by the view that TermsOfUsePresenter drives: it receives the terms text on success
 * or a message on error.
 */
package com.jalsalin.tv.presenters.interfaces

interface TermsViewInterface {

    fun loadTermsText(termsText: String)
    fun onError(message: String)

}
