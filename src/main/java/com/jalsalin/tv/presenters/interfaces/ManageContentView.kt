/*
 * Receives the autoplay state as enabled or disabled, or an error message to show.
 */
package com.jalsalin.tv.presenters.interfaces

interface ManageContentView {

    fun setAutoPlayEnabled()

    fun setAutoPlayDisabled()

    fun showError(errorMessage: String)

}
