/*
 * A row item whose id defaults to "Family".
 */
package com.jalsalin.tv.models

import com.jalsalin.tv.models.interfaces.RowItem

class FamilyItem(override val id: String = "Family") : RowItem
