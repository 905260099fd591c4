/*
 * Stand-in for the remote servers (see StandIn): the endpoints of the app's Retrofit interfaces (networking/interfaces,
 * billing/SubscriptionApiService), answered from the catalog and the stand-in's state. Called with the State locked.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Catalog.i;
import static backend.Catalog.ints;
import static backend.Catalog.list;
import static backend.Catalog.obj;
import static backend.Catalog.objects;
import static backend.Catalog.page;
import static backend.Catalog.parse;
import static backend.Catalog.s;

/**
 * Answers each request in route by matching its method and path pattern. It reads the catalog c,
 * changes the per-account data held in s, and signals failures by throwing Req.Fail with an HTTP
 * status.
 */
final class Api {
    private final Catalog c;
    private final State s;

    Api(Catalog c, State s) {
        this.c = c;
        this.s = s;
    }

    Object route(Req r) {
        // Other hosts: GraphQL, cards, live meta, Triton
        if (r.path.equals("/graphql")) return c.graphql(r.method.equals("POST") ? s(r.json, "query") : r.param("query"));
        if (r.is("GET", "/api/cards")) return c.cards(r.query);
        if (r.is("GET", "/api/v3/live-meta/stream/*/trackHistory")) return c.trackHistory(parse(r.arg(0), -1), State.now());
        if (r.is("GET", "/lt")) return triton(r);

        // Sign-in; every other call answers 401 to a session id it does not know
        boolean signIn = r.path.startsWith("/api/v1/account/") || r.path.equals("/api/v1/profile/removeDeviceProfile");
        // A null me passes the endpoints that test me == null, which then answer as anonymous;
        // need and mine turn it into a 401.
        State.Account me = signIn ? null : s.optional(r);
        if (r.is("POST", "/api/v1/account/loginOrCreateOauthUser")) {
            // Only the anon access token type is accepted; any other value, or a missing one, is a
            // 400.
            if (!"anon".equals(r.param("accessTokenType"))) throw new Req.Fail(400, "Only anonymous oauth users are served");
            return s.login(s.anonymous(r.need("oauthUuid")));
        }
        if (r.is("GET", "/api/v1/account/getCode")) return s.newCode(r.need("externalUuid"));
        if (r.is("GET", "/api/v1/account/getStatus")) return s.status(r.need("code"), r.need("externalUuid"));
        if (r.is("POST", "/api/v1/account/login3rdParty")) {
            r.need("timeStamp");
            r.need("hash");
            return s.login(s.linked(r.need("externalUuid")));
        }
        if (r.is("POST", "/api/v1/profile/removeDeviceProfile")) {
            s.removeDevice(r.need("uuid"), r.need("sessionId"));
            return obj();
        }
        if (r.is("GET", "/api/v3/locationConfig")) {
            // The subscription block is null without a session; otherwise it carries the account's
            // type and never a trial.
            return obj("countryCode", c.countryCode(),
                    "config", obj("apiUrl", r.base(), "featureFlags", c.config.get("featureFlags"), "terminalId", i(c.config, "terminalId")),
                    "subscription", me == null ? null : obj("subscriptionType", me.subscription, "isTrial", false, "isTrialEligible", false));
        }
        if (r.is("GET", "/api/v1/profile/*/getProfile")) {
            need(me);
            return s.profile(s.account(r.arg(0)));
        }
        if (r.is("POST", "/api/v1/profile/savePreferences")) {
            mine(me, r.need("profileId"));
            // Preferences arrive as numbered pairs name_1/value_1, name_2/value_2 and so on. The
            // loop stops at the first missing name_n, so if name_1 and name_3 are sent, only the
            // first pair is saved.
            for (int n = 1; r.param("name_" + n) != null; n++) me.preferences.put(r.param("name_" + n), r.param("value_" + n));
            return s.profile(me);
        }

        // Home rows and recommendations
        if (r.is("GET", "/api/v2/recs/genre")) {
            // Without a session, profile 0 is passed to the catalog.
            return c.popular(r.param("genreId"), r.param("template"), r.num("limit", 10), r.num("offset", 0),
                    me == null ? 0 : parse(me.profileId, 0));
        }
        if (r.is("GET", "/api/v2/recs/*")) {
            // The path's profile must belong to the session. Its saved keys feed c.forYou, and the
            // list is paged with a default offset of 0 and a default limit of 30.
            return obj("values", page(c.forYou(s.savedKeys(mine(me, r.arg(0)))), r.num("offset", 0), r.num("limit", 30)));
        }
        if (r.is("GET", "/api/v3/recs/podcastRecs")) {
            Set<Integer> followed = need(me).podcasts;
            List<Object> tiles = new ArrayList<>();
            // Every catalog podcast the account does not follow becomes a tile, in c.podcasts'
            // iteration order; an account following all of them gets an empty tiles list.
            for (JsonObject p : c.podcasts.values()) {
                if (followed.contains(i(p, "id"))) continue;
                tiles.add(obj("item", c.podcast(p), "meta", obj("contentId", s(p, "id"), "contentType", "PODCAST",
                        "lastModified", c.lastUpdated(p))));
            }
            return obj("carouselMeta", obj("carouselType", "PODCAST", "description", "Podcasts you do not follow yet",
                    "id", "podcast-recs", "title", "Podcasts for You"), "tiles", tiles);
        }
        if (r.is("GET", "/api/v1/recs/getBestCustRadioStationsByArtist")) {
            return c.artistRecs(parse(r.need("artistId"), -1), r.num("amount", 4), r.num("offset", 0));
        }
        if (r.is("GET", "/api/v3/podcast/categories/*")) return c.category(parse(r.arg(0), -1));
        if (r.is("GET", "/api/v3/podcast/directory")) {
            Map<String, Object> m = c.directory();
            // recentlyPlayed is added only for a session whose account has reported an episode;
            // recentEpisode 0 means no episode has been reported yet.
            if (me != null && me.recentEpisode != 0) m.put("recentlyPlayed", recentEpisode(me));
            return m;
        }
        if (r.is("GET", "/api/v2/content/liveStations")) {
            return c.liveStations(r.num("genreId", 0), r.num("limit", 10), r.num("offset", 0));
        }
        if (r.is("GET", "/api/v2/content/liveStations/*")) {
            JsonObject st = c.stations.get(parse(r.arg(0), -1));
            // An unknown station id gives an empty hits list with total 0, not a 404.
            List<Object> hits = st == null ? list() : list(c.station(st));
            return obj("duration", 0, "total", hits.size(), "hits", hits);
        }

        // Library: stations, favorites, podcast follows, playlist follows
        if (r.is("GET", "/api/v2/playlists/*")) {
            return stations(mine(me, r.arg(0)), r.param("stationTypes"), r.num("offset", 0), r.num("limit", 200));
        }
        // The second wildcard is the station's type segment and the third is its id; saveStation
        // reads both.
        if (r.is("POST", "/api/v2/playlists/*/*/*")) return saveStation(mine(me, r.arg(0)), r.arg(1), r.arg(2), r.param("addToFavorites"));
        if (r.is("GET", "/api/v2/profile/*/favorites")) {
            List<Object> values = new ArrayList<>();
            for (State.Radio rd : mine(me, r.arg(0)).radios.values()) {
                // Only favorites are listed. Live stations are typed LR and all other stations CR,
                // and radioId is the station's catalog id.
                if (!rd.favorite) continue;
                Map<String, Object> v = radioHit(rd);
                v.putAll(obj("type", "LIVE".equals(rd.type) ? "LR" : "CR", "userStationId", rd.id, "radioId", String.valueOf(rd.contentId),
                        "thumbsUpElements", list(), "thumbsDownElements", list()));
                values.add(v);
            }
            return obj("values", page(values, r.num("offset", 0), r.num("limit", 200)));
        }
        if (r.is("POST", "/api/v2/profile/*/favorites/station/*/*/delete")) {
            State.Account a = mine(me, r.arg(0));
            String type = r.arg(1);
            // For LR or LIVE, the third wildcard is a catalog station id looked up under
            // LIVE:<id>. Any other type segment treats it as the user station id.
            State.Radio rd = type.equals("LR") || type.equals("LIVE") ? a.radios.get("LIVE:" + r.arg(2)) : s.radioById(a, r.arg(2));
            if (rd == null) throw new Req.Fail(404, "No station " + r.arg(2));
            // Unfavoriting keeps the station and its play history and only clears the flag.
            rd.favorite = false;
            rd.modified = State.now();
            return obj();
        }
        if (r.is("GET", "/api/v3/podcast/follows")) {
            List<Object> data = new ArrayList<>();
            for (int id : need(me).podcasts) {
                Map<String, Object> m = c.podcast(c.podcasts.get(id));
                // Each follow is the catalog podcast with follow fields added; its startDate
                // copies the podcast's lastUpdated.
                m.putAll(obj("podcastId", id, "startDate", m.get("lastUpdated"), "duration", 0, "secondsPlayed", 0,
                        "isExplicit", false, "contentType", "PODCAST"));
                data.add(m);
            }
            // The offset is fixed at 0 here; only the limit is read.
            return obj("data", page(data, 0, r.num("limit", 200)));
        }
        if (r.is("PUT", "/api/v3/podcast/follows/*")) {
            // podcastId rejects ids missing from the catalog with a 404 before the follows set
            // changes. Following twice, or unfollowing a podcast not followed, leaves the set as
            // it was.
            need(me).podcasts.add(podcastId(r.arg(0)));
            return obj();
        }
        if (r.is("DELETE", "/api/v3/podcast/follows/*")) {
            need(me).podcasts.remove(podcastId(r.arg(0)));
            return obj();
        }
        if (r.is("GET", "/api/v3/collection/user/*/collection")) {
            List<Object> data = new ArrayList<>();
            for (String key : mine(me, r.arg(0)).playlists) data.add(c.playlist(key, true));
            return obj("hasUserGeneratedPlaylists", false, "data", page(data, 0, r.num("limit", 200)));
        }
        if (r.is("GET", "/api/v3/collection/user/*/collection/*")) {
            // followed is true only when a session exists and its account has this playlist key.
            return c.playlist(playlistKey(r), me != null && me.playlists.contains(playlistKey(r)));
        }
        if (r.is("PUT", "/api/v3/collection/user/*/collection/*/followers")) {
            need(me).playlists.add(playlistKey(r));
            return obj();
        }
        if (r.is("DELETE", "/api/v3/collection/user/*/collection/*/followers")) {
            need(me).playlists.remove(playlistKey(r));
            return obj();
        }

        // Playback and reporting
        if (r.is("POST", "/api/v2/playback/streams")) return streams(need(me), r.json);
        if (r.is("GET", "/api/v3/podcast/podcasts/*/episodes")) {
            List<JsonObject> episodes = objects(c.podcasts.get(podcastId(r.arg(0))), "episodes");
            // Newest first: an episode with startDate 300 comes before one with 200.
            episodes.sort(Comparator.comparing((JsonObject e) -> e.get("startDate").getAsLong()).reversed());
            List<Object> data = new ArrayList<>();
            // Progress comes from the account's secondsPlayed, and is 0 without a session or
            // without a report for that episode.
            for (JsonObject e : episodes) data.add(c.episode(e, me == null ? 0 : me.secondsPlayed.getOrDefault(i(e, "id"), 0)));
            return obj("data", page(data, 0, r.num("limit", 20)));
        }
        if (r.is("GET", "/api/v3/podcast/podcasts/*")) return c.podcast(c.podcasts.get(podcastId(r.arg(0))));
        if (r.is("POST", "/api/v3/playback/reporting")) return report(need(me), r.json);
        // reportStreamStarted names the station in the parentId form field, while registerListen
        // takes it from the second path wildcard.
        if (r.is("POST", "/api/v1/liveRadio/reportStreamStarted")) return listen(need(me), r.need("parentId"), "liveStreamStarted", r);
        if (r.is("POST", "/api/v1/liveRadio/*/*/registerListen")) return listen(need(me), r.arg(1), "registerListen", r);

        // Search and track metadata
        if (r.is("GET", "/api/v3/search/all")) return c.search(r.query);
        if (r.is("GET", "/api/v3/catalog/tracks/*")) {
            List<Object> tracks = new ArrayList<>();
            // Ids are comma separated, as in 501,999,502. Ids not found in the catalog, 999 here,
            // are dropped, and the rest keep their order.
            for (String id : r.arg(0).split(",")) {
                JsonObject t = c.tracks.get(parse(id, -1));
                if (t != null) tracks.add(c.track(t));
            }
            Map<String, Object> results = obj("tracks", tracks);
            // Every other result kind is present as an empty list.
            for (String k : new String[]{"artists", "albums", "stations", "featuredStations", "talkShows", "talkThemes", "playlists", "podcasts"}) {
                results.put(k, list());
            }
            return results;
        }

        // Store purchases cannot be verified here, so none is granted
        if (r.path.contains("/v3/subscription/")) {
            if (r.method.equals("POST")) throw new Req.Fail(400, "The purchase could not be verified");
            // Any method other than POST on a subscription path sets the account back to FREE.
            need(me).subscription = "FREE";
            return obj();
        }
        // Anything that matched no pattern above ends here.
        throw new Req.Fail(404, "No such endpoint: " + r.method + " " + r.path);
    }

    private static State.Account need(State.Account me) {
        if (me == null) throw new Req.Fail(401, "Session is required");
        return me;
    }

    /** The session's account, which must be the profile the path or form names. */
    private static State.Account mine(State.Account me, String profileId) {
        // A missing session fails with 401 in need before the profile comparison can give a 403.
        if (!need(me).profileId.equals(profileId)) throw new Req.Fail(403, "Profile does not match the session");
        return me;
    }

    private int podcastId(String segment) {
        int id = parse(segment, -1);
        // Ids that do not parse, or are not in the catalog, give a 404 naming the path segment.
        if (!c.podcasts.containsKey(id)) throw new Req.Fail(404, "No podcast " + segment);
        return id;
    }

    private String playlistKey(Req r) {
        // The key joins the first two wildcards with ::, so user 7 and collection abc give 7::abc.
        String key = r.arg(0) + "::" + r.arg(1);
        if (c.playlist(key) == null) throw new Req.Fail(404, "No playlist " + key);
        return key;
    }

    /** Ties a report back to what was streamed: "standin;kind;contentId;stationType;stationId". */
    private static String payload(String kind, int id, String stationType, String stationId) {
        // For example, payload("track", 501, "COLLECTION", "7::abc") gives
        // standin;track;501;COLLECTION;7::abc. report splits this on ; and reads the kind at index
        // 1 and the id at index 2.
        return "standin;" + kind + ";" + id + ";" + stationType + ";" + stationId;
    }

    // ---- library stations ----

    /** playlists/{profileId}: the profile's stations (LIVE, RADIO = artist radio) and played COLLECTIONs, last played first. */
    private Map<String, Object> stations(State.Account a, String stationTypes, int offset, int limit) {
        List<String> types = stationTypes == null ? null : Arrays.asList(stationTypes.split(","));
        List<Object[]> hits = new ArrayList<>();
        for (State.Radio rd : a.radios.values()) {
            // Without stationTypes every radio is listed, played or not. With a filter, only
            // played radios (lastPlayed above 0) of a listed type are kept, and RADIO also admits
            // ARTIST radios.
            boolean wanted = types == null || (rd.lastPlayed > 0
                    && (types.contains(rd.type) || (types.contains("RADIO") && rd.type.equals("ARTIST"))));
            if (wanted) hits.add(new Object[]{rd.lastPlayed, radioHit(rd)});
        }
        // COLLECTION adds each played playlist, using its last play time as the sort key.
        if (types != null && types.contains("COLLECTION")) {
            for (Map.Entry<String, Long> e : a.playedPlaylists.entrySet()) {
                JsonObject p = c.playlist(e.getKey());
                hits.add(new Object[]{e.getValue(), obj("name", s(p, "name"), "description", s(p, "description"),
                        "lastPlayedDate", e.getValue(), "stationType", "COLLECTION", "playlistId", s(p, "id"),
                        "ownerId", s(p, "ownerId"), "reportingKey", e.getKey(), "author", s(p, "author"),
                        "urls", obj("image", c.image("playlist", e.getKey())))});
            }
        }
        // Slot 0 holds the play time, and hits are sorted newest first. total counts every hit
        // before page cuts out the requested slice.
        hits.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] h : hits) out.add(h[1]);
        return obj("duration", 0, "total", out.size(), "hits", page(out, offset, limit));
    }

    /** One station as playlists/{profileId} hits, StationResponse and favorites values read it. */
    private Map<String, Object> radioHit(State.Radio rd) {
        boolean live = rd.type.equals("LIVE");
        // Live radios read the station entry and all others the artist entry, both looked up by
        // contentId.
        JsonObject o = (live ? c.stations : c.artists).get(rd.contentId);
        Map<String, Object> content = live ? c.station(o) : c.artist(o);
        content.put("hitsStationType", rd.type);
        // seedArtistId and artistName are filled only for artist radios; live stations get 0 and
        // an empty string.
        return obj("id", rd.id, "name", s(o, "name"), "description", live ? s(o, "description") : "Artist radio",
                "stationType", rd.type, "favorite", rd.favorite, "playCount", rd.playCount, "lastPlayedDate", rd.lastPlayed,
                "registeredDate", rd.registered, "lastModifiedDate", rd.modified, "seedArtistId", live ? 0 : rd.contentId,
                "artistName", live ? "" : s(o, "name"), "imagePath", content.get("logo"), "variety", "",
                "thumbsUp", list(), "thumbsDown", list(),
                "content", list(content));
    }

    /** POST playlists/{profileId}/{type}/{id}: finds or creates the station, saving it when addToFavorites is true. */
    private Map<String, Object> saveStation(State.Account a, String typeSegment, String idSegment, String addToFavorites) {
        // LIVE or LR maps to LIVE, and ARTIST, CR or RADIO map to ARTIST; any other segment is a
        // 400.
        String type = Arrays.asList("LIVE", "LR").contains(typeSegment) ? "LIVE"
                : Arrays.asList("ARTIST", "CR", "RADIO").contains(typeSegment) ? "ARTIST" : null;
        if (type == null) throw new Req.Fail(400, "Unsupported station type " + typeSegment);
        int id = parse(idSegment, -1);
        // The id must exist in the catalog map that matches the type, or the request is a 404.
        if (!(type.equals("LIVE") ? c.stations : c.artists).containsKey(id)) throw new Req.Fail(404, "No " + type + " " + idSegment);
        State.Radio rd = s.radio(a, type, id);
        // Only the exact string true sets a favorite. A missing or different value leaves the flag
        // as it was, so this call never unfavorites a station.
        if ("true".equals(addToFavorites)) {
            rd.favorite = true;
            rd.modified = State.now();
        }
        Map<String, Object> m = radioHit(rd);
        m.put("duration", 0);
        return m;
    }

    private Object listen(State.Account a, String stationId, String kind, Req r) {
        int id = parse(stationId, -1);
        if (!c.stations.containsKey(id)) throw new Req.Fail(404, "No station " + stationId);
        // Both live-radio reports mark the station as played on the account, then record the form
        // under the given kind, which the tests count as registerListen.
        s.played(s.radio(a, "LIVE", id));
        s.record(kind, a, r.form);
        return obj();
    }

    // ---- playback ----

    /** playback/streams: tracks of a collection or an artist radio, or the podcast episodes asked for. */
    private Map<String, Object> streams(State.Account a, JsonObject body) {
        String type = s(body, "stationType");
        String stationId = s(body, "stationId");
        List<Integer> ids = ints(body, "contentIds");
        List<Object> items = new ArrayList<>();
        if (type.equals("PODCAST")) {
            // Only the requested episode ids found in the catalog are returned, in request order.
            for (int id : ids) if (c.episodes.containsKey(id)) items.add(episodeItem(a, id));
        } else if (type.equals("COLLECTION")) {
            JsonObject p = c.playlist(stationId);
            if (p == null) throw new Req.Fail(404, "No playlist " + stationId);
            // The playlist is marked as played now, which is how stations later lists it under
            // COLLECTION.
            a.playedPlaylists.put(stationId, State.now());
            // Only a PREMIUM account that asks for specific contentIds gets those ids on demand;
            // everyone else gets the playlist's own tracks. In both cases ids missing from the
            // catalog are skipped.
            boolean onDemand = a.subscription.equals("PREMIUM") && !ids.isEmpty();
            for (int t : onDemand ? ids : ints(p, "tracks")) if (c.tracks.containsKey(t)) items.add(trackItem(a, t, type, stationId));
        } else if (type.equals("RADIO")) {
            State.Radio rd = s.radioById(a, stationId);
            s.played(rd);
            for (int t : radioTracks(rd, body)) items.add(trackItem(a, t, type, rd.id));
        } else {
            throw new Req.Fail(400, "Unsupported stationType " + type);
        }
        return obj("duration", 0, "items", items, "skips", s.skips(a));
    }

    /** A radio's tracks: the start song if asked for, then the station's rotation or the artist's and like artists' songs. */
    private List<Integer> radioTracks(State.Radio rd, JsonObject body) {
        // A LinkedHashSet keeps the first-seen order and drops repeats, so a start song that is
        // also in the rotation appears once, first.
        Set<Integer> out = new LinkedHashSet<>();
        JsonObject start = body.has("startStream") && body.get("startStream").isJsonObject() ? body.getAsJsonObject("startStream") : null;
        // The start song is used only when the reason is SONG2START and the id names a known
        // track.
        if (start != null && s(start, "reason").equals("SONG2START") && c.tracks.containsKey(parse(s(start, "contentId"), -1))) {
            out.add(parse(s(start, "contentId"), -1));
        }
        if (rd.type.equals("LIVE")) {
            out.addAll(ints(c.stations.get(rd.contentId), "tracks"));
        } else {
            // For artist radio, the seed artist's own tracks come first in catalog order. Then
            // comes any track whose artist shares at least one genre with the seed; this includes
            // the seed's own tracks again, which the set keeps only once.
            List<Integer> genres = ints(c.artists.get(rd.contentId), "genres");
            for (JsonObject t : c.tracks.values()) if (c.artistId(t) == rd.contentId) out.add(i(t, "id"));
            for (JsonObject t : c.tracks.values()) {
                if (!Collections.disjoint(genres, ints(c.artists.get(c.artistId(t)), "genres"))) out.add(i(t, "id"));
            }
        }
        // The list is cut by page to at most the first 10 ids.
        return page(new ArrayList<>(out), 0, 10);
    }

    private Map<String, Object> trackItem(State.Account a, int id, String stationType, String stationId) {
        Map<String, Object> content = c.track(c.tracks.get(id));
        content.putAll(obj("lyricsId", 0, "version", "", "podcastId", 0, "description", "", "startDate", 0, "secondsPlayed", 0,
                "imagePath", c.image("track", id), "playbackRights", obj("onDemand", a.subscription.equals("PREMIUM"))));
        return obj("contentType", "TRACK", "content", content, "streamUrl", c.audio("track", id),
                "reportPayload", payload("track", id, stationType, stationId));
    }

    private Map<String, Object> episodeItem(State.Account a, int id) {
        int podcastId = c.episodePodcast.get(id);
        Map<String, Object> content = c.episode(c.episodes.get(id), a.secondsPlayed.getOrDefault(id, 0));
        // Episodes are filled with track-shaped fields: artistName is the podcast's title, and
        // onDemand is always true.
        content.putAll(obj("artistId", 0, "artistName", s(c.podcasts.get(podcastId), "title"), "albumId", 0, "albumName", "",
                "lyricsId", 0, "playbackRights", obj("onDemand", true), "version", "", "imagePath", c.image("podcast", podcastId)));
        return obj("contentType", "EPISODE", "content", content, "streamUrl", c.audio("episode", id),
                "reportPayload", payload("episode", id, "PODCAST", String.valueOf(podcastId)));
    }

    /** The directory's recentlyPlayed: the episode last reported, as PodcastDataModel. */
    private Map<String, Object> recentEpisode(State.Account a) {
        Map<String, Object> m = c.episode(c.episodes.get(a.recentEpisode), a.secondsPlayed.getOrDefault(a.recentEpisode, 0));
        m.putAll(obj("lastUpdated", a.recentEpisodeAt, "isExplicit", false, "isExternal", false, "contentType", "EPISODE"));
        return m;
    }

    /** playback/reporting: records the report, counts a SKIP, keeps episode progress; answers the skips left. */
    private Map<String, Object> report(State.Account a, JsonObject body) {
        // The whole body is recorded under the kind playback before any field is interpreted.
        s.record("playback", a, StandIn.GSON.fromJson(body, Map.class));
        // Each SKIP adds the current time to the account's skips, which s.skips turns into the
        // answer.
        if (s(body, "status").equals("SKIP")) a.skips.add(State.now());
        // For example, standin;episode;42;PODCAST;7 splits into kind episode at index 1 and id 42
        // at index 2. A track payload or an unknown episode leaves progress alone; otherwise
        // episode 42 becomes recentEpisode and its secondsPlayed is stored.
        String[] p = s(body, "reportPayload").split(";");
        if (p.length >= 3 && p[1].equals("episode") && c.episodes.containsKey(parse(p[2], -1))) {
            a.recentEpisode = parse(p[2], -1);
            a.recentEpisodeAt = State.now();
            a.secondsPlayed.put(a.recentEpisode, i(body, "secondsPlayed"));
        }
        Map<String, Object> m = s.skips(a);
        m.putAll(obj("isActiveStreamer", true, "activeStreamer", ""));
        return m;
    }

    /** Triton's lt: a new listener (sid, vid) gets a guid, a ping with a known guid keeps it; answered "OK,guid". */
    private Req.Raw triton(Req r) {
        String guid = r.param("guid");
        // A request without a guid is a new listener: sid is required and a fresh guid is issued.
        // A guid the state does not know gives a 404.
        if (guid == null) {
            r.need("sid");
            guid = s.newListener();
        } else if (!s.isListener(guid)) {
            throw new Req.Fail(404, "Unknown listener");
        }
        // The query is recorded under kind triton, and only pings that sent a guid carry that key
        // in it.
        s.record("triton", null, r.query);
        // The answer is plain UTF-8 text, OK followed by a comma and the guid, as in OK,abc.
        return new Req.Raw(200, "text/plain", ("OK," + guid).getBytes(StandardCharsets.UTF_8));
    }
}
