/*
 * A single callback that passes one for-you values model to the view for display.
 */
package com.jalsalin.tv.presenters.interfaces

import com.jalsalin.tv.networking.models.foryou.ForYouValuesModel

interface DynamicLeadInterface {

    fun displayDynamicLead(forYouEntity: ForYouValuesModel)

}
