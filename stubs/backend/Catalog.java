/*
 * Stand-in for the remote servers (see StandIn): the read-only catalog from stubs/backend/catalog.json (or
 * -Dstandin.catalog=<file>), rendered in the JSON shapes the app's models read, with search, the GraphQL queries
 * the app sends, cards and live track history.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {
    private static final String IMAGES = "http://images.example/v3/catalog/";
    private static final Pattern SLUG = Pattern.compile("slug:\\s*\"([^\"]+)\"");
    private static final Pattern SITE = Pattern.compile("stream:\\s*\"?(\\w+)");
    private static final Pattern LEADS = Pattern.compile(
            "(\\w+):\\s*leads\\(\\s*query:\\s*\\{\\s*limit:\\s*(\\d+),\\s*subscription:\\s*\\{\\s*tags:\\s*\\[\"([^\"]+)\"");

    final JsonObject config;
    final Map<Integer, JsonObject> stations = new LinkedHashMap<>();
    final Map<Integer, JsonObject> artists = new LinkedHashMap<>();
    final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
    final Map<Integer, JsonObject> tracks = new LinkedHashMap<>();
    final Map<Integer, JsonObject> podcasts = new LinkedHashMap<>();
    final Map<Integer, JsonObject> episodes = new LinkedHashMap<>();
    final Map<Integer, Integer> episodePodcast = new HashMap<>();
    /** Keyed "ownerId::collectionId", the form the app's catalog ids take. */
    final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    private final JsonObject root;
    private final String audioBase;

    Catalog(String audioBase) throws IOException {
        this.audioBase = audioBase;
        String file = System.getProperty("standin.catalog", "stubs/backend/catalog.json");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        config = root.getAsJsonObject("config");
        index("stations", stations);
        index("artists", artists);
        index("albums", albums);
        index("tracks", tracks);
        index("podcasts", podcasts);
        for (JsonObject p : podcasts.values()) {
            for (JsonObject e : objects(p, "episodes")) {
                episodes.put(i(e, "id"), e);
                episodePodcast.put(i(e, "id"), i(p, "id"));
            }
        }
        for (JsonObject p : objects(root, "playlists")) playlists.put(s(p, "ownerId") + "::" + s(p, "id"), p);
    }

    private void index(String name, Map<Integer, JsonObject> into) {
        for (JsonObject o : objects(root, name)) into.put(i(o, "id"), o);
    }

    // ---- small helpers ----

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    /** A list Gson can write (it cannot reflect on the JDK's immutable lists). */
    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsInt());
        return l;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsString());
        return l;
    }

    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    static int parse(String v, int otherwise) {
        try {
            return v == null ? otherwise : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static <T> List<T> page(List<T> l, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, l.size()));
        return new ArrayList<>(l.subList(from, Math.max(from, Math.min(l.size(), from + Math.max(0, limit)))));
    }

    String countryCode() {
        return s(config, "countryCode");
    }

    String image(String kind, Object id) {
        return IMAGES + kind + "/" + id;
    }

    String audio(String kind, int id) {
        return audioBase + "/standin/audio/" + kind + "/" + id + ".wav";
    }

    JsonObject playlist(String key) {
        return playlists.get(key);
    }

    String artistName(JsonObject track) {
        return s(artists.get(artistId(track)), "name");
    }

    int artistId(JsonObject track) {
        return i(albums.get(i(track, "albumId")), "artistId");
    }

    /** Podcast episodes change over time; the newest one dates the podcast. */
    long lastUpdated(JsonObject podcast) {
        long last = 0;
        for (JsonObject e : objects(podcast, "episodes")) last = Math.max(last, e.get("startDate").getAsLong());
        return last;
    }

    // ---- renderings (keys follow the app's @SerializedName / property names) ----

    /** A live station: trending/stream Hit, MyLibraryContentModel and models.Content in one. */
    Map<String, Object> station(JsonObject st) {
        int id = i(st, "id");
        List<Object> genres = new ArrayList<>();
        for (int g : ints(st, "genres")) {
            genres.add(obj("id", g, "name", s(root.getAsJsonObject("genres"), String.valueOf(g)), "sortIndex", genres.size(),
                    "primary", genres.isEmpty()));
        }
        return obj("id", id, "name", s(st, "name"), "description", s(st, "description"), "responseType", "LIVE",
                "band", s(st, "band"), "freq", s(st, "freq"), "callLetters", s(st, "callLetters"), "score", 0,
                "logo", image("live", id), "imagePath", image("live", id), "countries", countryCode(),
                "streams", obj("pls_stream", audioBase + "/standin/live/" + id + ".pls"), "isActive", true,
                "provider", s(st, "provider"), "genres", genres, "feeds", obj("site_id", String.valueOf(id), "feed", ""),
                "social", obj(), "roviImages", list());
    }

    Map<String, Object> artist(JsonObject a) {
        int id = i(a, "id");
        return obj("id", id, "name", s(a, "name"), "image", image("artist", id), "imagePath", image("artist", id),
                "logo", image("artist", id), "responseType", "ARTIST", "rank", 0, "roviImages", list());
    }

    Map<String, Object> track(JsonObject t) {
        int id = i(t, "id");
        JsonObject album = albums.get(i(t, "albumId"));
        return obj("id", id, "title", s(t, "title"), "duration", i(t, "duration"), "artistId", artistId(t),
                "artistName", artistName(t), "albumId", i(album, "id"), "albumName", s(album, "title"),
                "image", image("track", id), "explicitLyrics", false, "playbackRights", obj("onDemand", true));
    }

    Map<String, Object> album(JsonObject a) {
        return obj("id", i(a, "id"), "title", s(a, "title"), "artistId", i(a, "artistId"),
                "artistName", s(artists.get(i(a, "artistId")), "name"), "explicitLyrics", false);
    }

    /** A podcast: TopPodcast, RecommendedPodcast, models.Item, PodcastInfo and search Podcast in one. */
    Map<String, Object> podcast(JsonObject p) {
        int id = i(p, "id");
        return obj("id", id, "title", s(p, "title"), "subtitle", s(p, "subtitle"), "description", s(p, "description"),
                "slug", s(p, "title").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"),
                "imageUrl", image("podcast", id), "image", image("podcast", id), "isExternal", false,
                "lastUpdated", lastUpdated(p));
    }

    /** PodcastDetailsData; secondsPlayed is the listener's own progress. */
    Map<String, Object> episode(JsonObject e, int secondsPlayed) {
        return obj("id", i(e, "id"), "podcastId", episodePodcast.get(i(e, "id")), "title", s(e, "title"),
                "description", s(e, "description"), "startDate", e.get("startDate").getAsLong(),
                "duration", i(e, "duration"), "secondsPlayed", secondsPlayed);
    }

    /** SavedPlaylistDataModel, search Playlists and the decade/card playlist in one. */
    Map<String, Object> playlist(String key, boolean followed) {
        JsonObject p = playlists.get(key);
        List<Object> items = new ArrayList<>();
        int duration = 0;
        for (int t : ints(p, "tracks")) {
            items.add(obj("id", key + "/" + t, "trackId", t));
            duration += i(tracks.get(t), "duration");
        }
        return obj("id", s(p, "id"), "userId", s(p, "ownerId"), "name", s(p, "name"), "description", s(p, "description"),
                "author", s(p, "author"), "duration", duration, "type", "DEFAULT", "reportingKey", key, "slug", s(p, "id"),
                "writeable", false, "deletable", false, "renameable", false, "followable", true, "followed", followed,
                "curated", true, "shareable", true, "premium", false, "tracks", items,
                "urls", obj("image", image("playlist", key)));
    }

    // ---- lists ----

    Map<String, Object> liveStations(int genreId, int limit, int offset) {
        List<Object> hits = new ArrayList<>();
        for (JsonObject st : stations.values()) {
            if (genreId <= 0 || ints(st, "genres").contains(genreId)) hits.add(station(st));
        }
        return obj("duration", 0, "total", hits.size(), "hits", page(hits, offset, limit));
    }

    /** recs/genre: live stations (template LRRM) or artists (template CR) in any of the genres. */
    Map<String, Object> popular(String genreIds, String template, int limit, int offset, int profileId) {
        List<Integer> wanted = new ArrayList<>();
        for (String g : String.valueOf(genreIds).split(",")) wanted.add(parse(g, -1));
        boolean artistRadio = "CR".equals(template);
        List<Object> values = new ArrayList<>();
        for (JsonObject o : (artistRadio ? artists : stations).values()) {
            if (Collections.disjoint(wanted, ints(o, "genres"))) continue;
            Map<String, Object> content = artistRadio ? artist(o) : station(o);
            values.add(obj("contentId", i(o, "id"), "label", s(o, "name"), "subType", artistRadio ? "ARTIST" : "LIVE",
                    "type", artistRadio ? "ARTIST" : "LIVE", "imagePath", content.get("logo"), "content", content));
        }
        return obj("duration", 0, "profileId", profileId, "values", page(values, offset, limit));
    }

    /** For You: stations and artists taken in turn, leaving out what the listener has saved ("LIVE:101"). */
    List<Object> forYou(Set<String> saved) {
        List<Object> values = new ArrayList<>();
        List<JsonObject> st = new ArrayList<>(stations.values());
        List<JsonObject> ar = new ArrayList<>(artists.values());
        for (int k = 0; k < Math.max(st.size(), ar.size()); k++) {
            if (k < st.size() && !saved.contains("LIVE:" + i(st.get(k), "id"))) {
                JsonObject o = st.get(k);
                values.add(obj("contentId", i(o, "id"), "label", s(o, "name"), "subLabel", s(o, "description"),
                        "subType", "LIVE", "type", "LIVE", "imagePath", image("live", i(o, "id")), "content", station(o)));
            }
            if (k < ar.size() && !saved.contains("ARTIST:" + i(ar.get(k), "id"))) {
                JsonObject o = ar.get(k);
                values.add(obj("contentId", i(o, "id"), "label", s(o, "name"), "subLabel", "Artist radio",
                        "subType", "ARTIST", "type", "ARTIST", "imagePath", image("artist", i(o, "id"))));
            }
        }
        return values;
    }

    Map<String, Object> category(int id) {
        for (JsonObject c : objects(root, "podcastCategories")) {
            if (i(c, "id") != id) continue;
            List<Object> list = new ArrayList<>();
            for (JsonObject p : podcasts.values()) if (ints(p, "categories").contains(id)) list.add(podcast(p));
            return obj("id", id, "name", s(c, "name"), "podcasts", list);
        }
        throw new Req.Fail(404, "No podcast category " + id);
    }

    /** podcast/directory: popular and featured podcasts and the categories (FeaturedPodcasts). */
    Map<String, Object> directory() {
        Map<String, List<Object>> lists = new HashMap<>();
        for (JsonObject p : podcasts.values()) {
            Map<String, Object> m = podcast(p);
            m.put("tag", s(p, "directory"));
            lists.computeIfAbsent(s(p, "directory"), k -> new ArrayList<>()).add(m);
        }
        List<Object> categories = new ArrayList<>();
        for (JsonObject c : objects(root, "podcastCategories")) {
            categories.add(obj("id", i(c, "id"), "name", s(c, "name"), "image", image("category", i(c, "id"))));
        }
        return obj("popular", obj("id", 1, "name", "Popular", "podcasts", lists.getOrDefault("popular", new ArrayList<>())),
                "featured", obj("id", 2, "name", "Featured", "podcasts", lists.getOrDefault("featured", new ArrayList<>())),
                "categories", categories);
    }

    /** Artist radio recommendations: the other artists, those sharing more genres first. */
    Map<String, Object> artistRecs(int artistId, int amount, int offset) {
        JsonObject seed = artists.get(artistId);
        if (seed == null) throw new Req.Fail(404, "No artist " + artistId);
        List<JsonObject> others = new ArrayList<>(artists.values());
        others.remove(seed);
        Function<JsonObject, Integer> shared = a -> {
            List<Integer> g = ints(a, "genres");
            g.retainAll(ints(seed, "genres"));
            return g.size();
        };
        others.sort(Comparator.comparing(shared).reversed());
        List<Object> recs = new ArrayList<>();
        for (JsonObject a : page(others, offset, amount)) {
            recs.add(obj("rank", recs.size() + 1, "seedArtists", list(i(a, "id")),
                    "stationId", i(a, "id"), "stationName", s(a, "name")));
        }
        return obj("recs", recs);
    }

    /** Cards of a collection, narrowed by facets and country when the query names them. */
    Map<String, Object> cards(Map<String, String> q) {
        String collection = q.get("collection");
        String country = q.get("country");
        List<String> facets = q.get("facets") == null ? null : Arrays.asList(q.get("facets").split(","));
        List<Object> cards = new ArrayList<>();
        for (JsonObject c : objects(root, "cards")) {
            if (collection != null && !collection.equals(s(c, "collection"))) continue;
            if (facets != null && !facets.contains(s(c, "facet"))) continue;
            if (country != null && !country.isEmpty() && !strings(c, "countries").contains(country.toUpperCase(Locale.ROOT))) continue;
            String id = s(c, "catalogId");
            boolean isPodcast = "podcast".equals(s(c, "kind"));
            String name = isPodcast ? s(podcasts.get(parse(id, 0)), "title") : s(playlists.get(id), "name");
            cards.add(obj("id", s(c, "id"), "title", s(c, "title"), "subtitle", s(c, "subtitle"),
                    "background_color", "#24364f", "catalog", obj("id", id, "kind", s(c, "kind"), "name", name),
                    "countries", strings(c, "countries"), "exclusion", list(),
                    "img_meta", obj("base_id", id, "bucket", "catalog", "ops", list()),
                    "important", false, "link", obj("description", s(c, "subtitle"), "name", s(c, "title"), "target", "_self",
                            "urls", obj("device", "", "web", "")),
                    "position", cards.size(), "priority", 0,
                    "publish_facets", list(obj("collection", s(c, "collection"), "facet", s(c, "facet"))),
                    "range", obj("begin", 0), "targets", list(), "use_catalog_image", true,
                    "img_uri", image(s(c, "kind"), id)));
        }
        return obj("begin", "0", "cards", cards);
    }

    /** The GraphQL queries the app sends: a page by slug, a station's default podcasts, or decade leads. */
    Map<String, Object> graphql(String query) {
        String q = String.valueOf(query);
        Matcher slug = SLUG.matcher(q);
        if (slug.find()) {
            JsonElement html = root.getAsJsonObject("pages").get(slug.group(1));
            Map<String, Object> item = html == null ? null : obj("slug", slug.group(1),
                    "payload", obj("blocks", list(obj("type", "html", "html", html.getAsString()))));
            return obj("data", obj("content", obj("item", item)));
        }
        Matcher site = SITE.matcher(q);
        if (q.contains("site(") && site.find()) {
            JsonObject st = stations.get(parse(site.group(1), -1));
            Map<String, Object> config = st == null ? null : obj("config", obj("config",
                    obj("general", obj("default_podcasts", strings(st, "defaultPodcasts")))));
            return obj("data", obj("site", config));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        Matcher leads = LEADS.matcher(q);
        while (leads.find()) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, JsonObject> p : playlists.entrySet()) {
                if (strings(p.getValue(), "tags").contains(leads.group(3)) && list.size() < parse(leads.group(2), 0)) {
                    list.add(obj("catalog", obj("id", p.getKey(), "kind", "playlist", "name", s(p.getValue(), "name")),
                            "img_uri", image("playlist", p.getKey())));
                }
            }
            data.put(leads.group(1), list);
        }
        if (data.isEmpty()) throw new Req.Fail(400, "Query not supported by the stand-in");
        return obj("data", data);
    }

    /** Live-meta track history: the station's rotation laid out on the wall clock, newest first. */
    Map<String, Object> trackHistory(int stationId, long nowMillis) {
        JsonObject st = stations.get(stationId);
        if (st == null) throw new Req.Fail(404, "No station " + stationId);
        List<Integer> rotation = ints(st, "tracks");
        int cycle = 0;
        for (int t : rotation) cycle += i(tracks.get(t), "duration");
        long now = nowMillis / 1000;
        long start = now - now % cycle;
        int k = 0;
        while (start + i(tracks.get(rotation.get(k)), "duration") <= now) start += i(tracks.get(rotation.get(k++)), "duration");
        List<Object> data = new ArrayList<>();
        for (int n = 0; n < Math.min(5, rotation.size()); n++) {
            JsonObject t = tracks.get(rotation.get(k));
            int duration = i(t, "duration");
            data.add(obj("artistId", artistId(t), "albumId", i(t, "albumId"), "trackId", i(t, "id"), "title", s(t, "title"),
                    "artist", artistName(t), "album", s(albums.get(i(t, "albumId")), "title"), "trackDuration", duration,
                    "explicitLyrics", false, "startTime", start, "endTime", start + duration, "status", "HISTORY",
                    "offset", 0, "dataSource", "standin", "imagePath", image("track", i(t, "id")),
                    "logo", image("live", stationId), "lyricsId", 0));
            k = (k + rotation.size() - 1) % rotation.size();
            start -= i(tracks.get(rotation.get(k)), "duration");
        }
        return obj("data", data, "links", obj("next", ""));
    }

    // ---- search ----

    private static final class Scored {
        final double score;
        final int id;
        final Map<String, Object> value;

        Scored(double score, int id, Map<String, Object> value) {
            this.score = score;
            this.id = id;
            this.value = value;
        }
    }

    /** search/all: every result type the query's flags ask for, filtered and ranked by the keywords. */
    Map<String, Object> search(Map<String, String> q) {
        String k = String.valueOf(q.get("keywords")).trim().toLowerCase(Locale.ROOT);
        List<JsonObject> featured = new ArrayList<>();
        for (JsonObject st : stations.values()) if (st.has("featured") && st.get("featured").getAsBoolean()) featured.add(st);
        Map<String, List<Scored>> found = new LinkedHashMap<>();
        found.put("tracks", on(q, "track", true) ? rank(k, tracks.values(), t -> new String[]{s(t, "title"), artistName(t)}, this::track) : none());
        found.put("artists", on(q, "artist", true) ? rank(k, artists.values(), a -> new String[]{s(a, "name")}, this::artist) : none());
        found.put("albums", on(q, "bundle", false) ? rank(k, albums.values(), a -> new String[]{s(a, "title")}, this::album) : none());
        found.put("stations", on(q, "station", true) ? rank(k, stations.values(), this::stationWords, this::searchStation) : none());
        found.put("featuredStations", on(q, "featuredStation", true) ? rank(k, featured, this::stationWords, this::searchStation) : none());
        found.put("talkShows", none());
        found.put("talkThemes", none());
        List<Scored> lists = new ArrayList<>();
        if (on(q, "playlist", true)) {
            for (String key : playlists.keySet()) {
                JsonObject p = playlists.get(key);
                double score = score(k, s(p, "name"), s(p, "description"));
                if (score > 0) lists.add(new Scored(score, 0, playlist(key, false)));
            }
            lists.sort((a, b) -> Double.compare(b.score, a.score));
        }
        found.put("playlists", lists);
        found.put("podcasts", on(q, "podcast", true) ? rank(k, podcasts.values(), p -> new String[]{s(p, "title"), s(p, "subtitle")}, this::podcast) : none());

        int start = parse(q.get("startIndex"), 0);
        int rows = parse(q.get("maxRows"), 10);
        Map<String, Object> results = new LinkedHashMap<>();
        Map<String, Object> counts = new LinkedHashMap<>();
        for (Map.Entry<String, List<Scored>> e : found.entrySet()) {
            List<Object> values = new ArrayList<>();
            for (Scored sc : page(e.getValue(), start, rows)) values.add(sc.value);
            results.put(e.getKey(), values);
            counts.put(e.getKey(), e.getValue().size());
        }
        Map<String, Object> best = null;
        double bestScore = 0.6;
        for (String type : new String[]{"artists", "featuredStations", "podcasts", "stations"}) {
            for (Scored sc : found.get(type)) {
                if (sc.score > bestScore || (best == null && sc.score == bestScore)) {
                    bestScore = sc.score;
                    best = obj("id", sc.id, "format", type.equals("artists") ? "ARTIST" : type.equals("podcasts") ? "PODCAST" : "LIVE");
                }
            }
        }
        return obj("results", results, "bestMatch", best, "counts", counts);
    }

    private String[] stationWords(JsonObject st) {
        return new String[]{s(st, "name"), s(st, "callLetters"), s(st, "description")};
    }

    private Map<String, Object> searchStation(JsonObject st) {
        return obj("id", i(st, "id"), "name", s(st, "name"), "description", s(st, "description"),
                "imageUrl", image("live", i(st, "id")));
    }

    private static boolean on(Map<String, String> q, String flag, boolean otherwise) {
        return q.containsKey(flag) ? Boolean.parseBoolean(q.get(flag)) : otherwise;
    }

    private static List<Scored> none() {
        return new ArrayList<>();
    }

    private static List<Scored> rank(String k, Collection<JsonObject> items, Function<JsonObject, String[]> words,
                                     Function<JsonObject, Map<String, Object>> render) {
        List<Scored> l = new ArrayList<>();
        for (JsonObject o : items) {
            double score = score(k, words.apply(o));
            if (score > 0) l.add(new Scored(score, i(o, "id"), render.apply(o)));
        }
        l.sort((a, b) -> Double.compare(b.score, a.score));
        return l;
    }

    /** 1 for the whole text, .8 for its start, .6 for a word's start, .4 anywhere, 0 for no match. */
    private static double score(String k, String... texts) {
        double best = 0;
        if (k.isEmpty()) return best;
        for (String text : texts) {
            String t = text.toLowerCase(Locale.ROOT);
            best = Math.max(best, t.equals(k) ? 1 : t.startsWith(k) ? .8 : t.contains(" " + k) ? .6 : t.contains(k) ? .4 : 0);
        }
        return best;
    }
}
