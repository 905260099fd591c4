/*
 * Receives either the loaded policy text or an error message string.
 */
package com.jalsalin.tv.presenters.interfaces

interface PolicyViewInterface {

    fun loadPolicyText(policyText: String)
    fun onError(message: String)

}
