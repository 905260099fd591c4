/*
 * A row made of a header string resource id and its list of items.
 */
package com.jalsalin.tv.models

import com.jalsalin.tv.models.interfaces.RowItem

open class ContentRow(var headerNameRes: Int, var items: List<RowItem>)
