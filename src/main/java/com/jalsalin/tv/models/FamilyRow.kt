/*
 * A row holding one default FamilyItem, with header resource 0.
 */
package com.jalsalin.tv.models

class FamilyRow : ContentRow(0, listOf(FamilyItem()))
