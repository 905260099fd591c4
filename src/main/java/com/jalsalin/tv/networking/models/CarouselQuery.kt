/*
 * Holds a GraphQL-style query text and a JSON slug string. Both are set once in the init block on
 * the object's first access, and the private setters keep them read-only to other code. The query
 * requests four aliased lists in one request. Each list is limited to ten leads with catalog
 * details and an image URI.
 */
package com.jalsalin.tv.networking.models

object CarouselQuery {
    var SLUG: String
        private set
    var QUERY: String
        private set

    init {
        // Each leads block filters on one decade tag. Its alias, such as decade00s, names the key
        // its results come back under, so the four lists stay separate in the response.
        QUERY =
            // Carousel 1 = 2000's
            "query {\n" +
            "  decade00s: leads(\n" +
            "    query: { limit: 10, subscription: { tags: [\"decades/2000s\"] } }\n" +
            "  ) {\n" +
            "    catalog {\n" +
            "      id\n" +
            "      kind\n" +
            "      name\n" +
            "    }\n" +
            "    img_uri\n" +
            "  }\n" +
            "\n" +
            // Carousel 2 = 1990's
            "  decade90s: leads(\n" +
            "    query: { limit: 10, subscription: { tags: [\"decades/1990s\"] } }\n" +
            "  ) {\n" +
            "    catalog {\n" +
            "      id\n" +
            "      kind\n" +
            "      name\n" +
            "    }\n" +
            "    img_uri\n" +
            "  }\n" +
            "\n" +
            // Carousel 3 = 1980's
            "  decade80s: leads(\n" +
            "    query: { limit: 10, subscription: { tags: [\"decades/1980s\"] } }\n" +
            "  ) {\n" +
            "    catalog {\n" +
            "      id\n" +
            "      kind\n" +
            "      name\n" +
            "    }\n" +
            "    img_uri\n" +
            "  }\n" +
            "\n" +
            // Carousel 4 = 1970's
            "  decade70s: leads(\n" +
            "    query: { limit: 10, subscription: { tags: [\"decades/1970s\"] } }\n" +
            "  ) {\n" +
            "    catalog {\n" +
            "      id\n" +
            "      kind\n" +
            "      name\n" +
            "    }\n" +
            "    img_uri\n" +
            "  }\n" +
            "}\n";

        // This is raw JSON text, not an object. The escaped quotes produce a site object
        // containing one slug field.
        SLUG = "{\"site\":{\"slug\":\"xhdfm-fm\"}}";
    }
}
