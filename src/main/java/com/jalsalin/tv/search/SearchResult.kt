package com.jalsalin.tv.search

import com.google.gson.annotations.SerializedName

/**
 * Search result objects.
 */

data class SearchResult(

        @SerializedName("results")
        val results: Results,

        @SerializedName("bestMatch")
        val bestMatch: BestMatch?,

        @SerializedName("counts")
        val counts: Counts)
