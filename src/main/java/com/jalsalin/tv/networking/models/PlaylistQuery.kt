/*
 * Holds two fixed request strings: a JSON object that selects a site by slug, and a GraphQL query
 * that fetches four decade-tagged lists. Each alias in QUERY matches a SerializedName in
 * PlaylistRecommendationResults, so renaming an alias means renaming that field's key too.
 */
package com.jalsalin.tv.networking.models

object PlaylistQuery {

    /**
     * Raw JSON text with escaped quotes, not built from parameters, so the site slug is fixed
     * here.
     */
    val SLUG = "{\"site\":{\"slug\":\"xhdfm-fm\"}}"
    /**
     * Each aliased block asks for up to 100 leads whose subscription carries one decade tag, and
     * returns catalog id, kind, name and img_uri.
     */
    val QUERY = "query {\n" +
            "  decade00s: leads(\n" +
            "    query: { limit: 100, subscription: { tags: [\"decades/2000s\"] } }\n" +
            "  ) {\n" +
            "    catalog {\n" +
            "      id\n" +
            "      kind\n" +
            "      name\n" +
            "    }\n" +
            "    img_uri\n" +
            "  }\n" +
            "\n" +
            "  decade90s: leads(\n" +
            "    query: { limit: 100, subscription: { tags: [\"decades/1990s\"] } }\n" +
            "  ) {\n" +
            "    catalog {\n" +
            "      id\n" +
            "      kind\n" +
            "      name\n" +
            "    }\n" +
            "    img_uri\n" +
            "  }\n" +
            "\n" +
            "  decade80s: leads(\n" +
            "    query: { limit: 100, subscription: { tags: [\"decades/1980s\"] } }\n" +
            "  ) {\n" +
            "    catalog {\n" +
            "      id\n" +
            "      kind\n" +
            "      name\n" +
            "    }\n" +
            "    img_uri\n" +
            "  }\n" +
            "\n" +
            "  decade70s: leads(\n" +
            "    query: { limit: 100, subscription: { tags: [\"decades/1970s\"] } }\n" +
            "  ) {\n" +
            "    catalog {\n" +
            "      id\n" +
            "      kind\n" +
            "      name\n" +
            "    }\n" +
            "    img_uri\n" +
            "  }\n" +
            "}\n"
}
