/*
 * Stand-in for the remote servers (see StandIn): what it keeps in memory, namely accounts, sessions, linked
 * devices, activation codes, each profile's stations, follows, preferences, skips and podcast progress, the
 * reports it received and the Triton listeners. Guarded by synchronizing on the State object.
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Catalog.list;
import static backend.Catalog.obj;

final class State {
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final class Account {
        final String profileId;
        final String oauthUuid;
        final String email;
        String subscription = "FREE";
        final Map<String, String> preferences = new LinkedHashMap<>();
        final Set<Integer> podcasts = new LinkedHashSet<>();
        final Set<String> playlists = new LinkedHashSet<>();
        final Map<String, Long> playedPlaylists = new HashMap<>();
        final Map<String, Radio> radios = new LinkedHashMap<>();
        final List<Long> skips = new ArrayList<>();
        final Map<Integer, Integer> secondsPlayed = new HashMap<>();
        int recentEpisode;
        long recentEpisodeAt;

        Account(String profileId, String oauthUuid, String email) {
            this.profileId = profileId;
            this.oauthUuid = oauthUuid;
            this.email = email;
        }

        boolean anonymous() {
            return email == null;
        }
    }

    /** A profile's station: a live station or an artist radio, played and/or saved as a favorite. */
    static final class Radio {
        final String id;
        final String type;
        final int contentId;
        final long registered = now();
        long modified = registered;
        long lastPlayed;
        int playCount;
        boolean favorite;

        Radio(String id, String type, int contentId) {
            this.id = id;
            this.type = type;
            this.contentId = contentId;
        }
    }

    private static final class Code {
        final String uuid;
        final long expires;
        String profileId;

        Code(String uuid, long expires) {
            this.uuid = uuid;
            this.expires = expires;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> anonymous = new HashMap<>();
    private final Map<String, String> byEmail = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Set<String> listeners = new HashSet<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Catalog catalog;
    /** Ids keep counting across reset(), so an old id never names a new account. */
    private int nextProfile = 1000001;
    private int nextRadio = 1;

    State(Catalog catalog) {
        this.catalog = catalog;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    void clear() {
        accounts.clear();
        anonymous.clear();
        byEmail.clear();
        sessions.clear();
        devices.clear();
        codes.clear();
        listeners.clear();
        reports.clear();
    }

    private String token(int length, String letters) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) b.append(letters.charAt(random.nextInt(letters.length())));
        return b.toString();
    }

    private Account create(String oauthUuid, String email) {
        Account a = new Account(String.valueOf(nextProfile++), oauthUuid, email);
        accounts.put(a.profileId, a);
        return a;
    }

    // ---- sign-in ----

    Account anonymous(String oauthUuid) {
        String id = anonymous.get(oauthUuid);
        if (id != null) return accounts.get(id);
        Account a = create(oauthUuid, null);
        anonymous.put(oauthUuid, a.profileId);
        return a;
    }

    /** A new session on the account, as LoginData. */
    Map<String, Object> login(Account a) {
        String sessionId = token(24, "abcdefghijklmnopqrstuvwxyz0123456789");
        sessions.put(sessionId, a.profileId);
        return obj("sessionId", sessionId, "profileId", a.profileId, "countryCode", catalog.countryCode(),
                "accountType", a.anonymous() ? "ANONYMOUS" : a.subscription,
                "oauths", list(obj("oauthUuid", a.anonymous() ? a.oauthUuid : a.email)));
    }

    Map<String, Object> newCode(String externalUuid) {
        String code = token(6, CODE_LETTERS);
        int seconds = Catalog.i(catalog.config, "codeSeconds");
        codes.put(code, new Code(externalUuid, now() + seconds * 1000L));
        return obj("code", code, "duration", seconds);
    }

    Map<String, Object> status(String code, String externalUuid) {
        Code c = codes.get(code);
        if (c == null || !c.uuid.equals(externalUuid)) throw new Req.Fail(404, "Unknown activation code");
        long left = Math.max(0, c.expires - now()) / 1000;
        return obj("duration", left, "status", c.profileId != null, "profileId", c.profileId == null ? 0 : Integer.parseInt(c.profileId));
    }

    /** What the website does when a signed-in user enters the code: links the device to the email's account. */
    String activate(String code, String email) {
        Code c = codes.get(code);
        if (c == null || c.expires < now()) throw new Req.Fail(404, "Unknown or expired activation code");
        String id = byEmail.get(email);
        if (id == null) {
            id = create(null, email).profileId;
            byEmail.put(email, id);
        }
        c.profileId = id;
        devices.put(c.uuid, id);
        return id;
    }

    Account linked(String externalUuid) {
        String id = devices.get(externalUuid);
        if (id == null) throw new Req.Fail(404, "This device is not linked to an account");
        return accounts.get(id);
    }

    void removeDevice(String externalUuid, String sessionId) {
        devices.remove(externalUuid);
        sessions.remove(sessionId);
    }

    void subscribe(String profileId, String type) {
        account(profileId).subscription = type;
    }

    // ---- sessions ----

    Account account(String profileId) {
        Account a = accounts.get(profileId);
        if (a == null) throw new Req.Fail(404, "No profile " + profileId);
        return a;
    }

    /** The session's account, null when the request names no session; 401 for a session it never issued. */
    Account optional(Req r) {
        String sessionId = r.session();
        if (sessionId == null) return null;
        String id = sessions.get(sessionId);
        if (id == null) throw new Req.Fail(401, "Session is not valid");
        return accounts.get(id);
    }

    // ---- profile state ----

    Map<String, Object> profile(Account a) {
        String name = a.anonymous() ? null : a.email.replaceFirst("@.*", "");
        return obj("name", name, "email", a.email, "preferences", new LinkedHashMap<>(a.preferences));
    }

    Radio radio(Account a, String type, int contentId) {
        return a.radios.computeIfAbsent(type + ":" + contentId, k -> new Radio("r" + nextRadio++, type, contentId));
    }

    Radio radioById(Account a, String id) {
        for (Radio r : a.radios.values()) if (r.id.equals(id)) return r;
        throw new Req.Fail(404, "No station " + id);
    }

    void played(Radio r) {
        r.lastPlayed = r.modified = now();
        r.playCount++;
    }

    Set<String> savedKeys(Account a) {
        Set<String> keys = new HashSet<>();
        for (Map.Entry<String, Radio> e : a.radios.entrySet()) if (e.getValue().favorite) keys.add(e.getKey());
        return keys;
    }

    /** Skips left this hour and today, counted down by the SKIP reports of the last hour and day. */
    Map<String, Object> skips(Account a) {
        long t = now();
        int hour = 0;
        int day = 0;
        for (long s : a.skips) {
            if (t - s < 3600_000L) hour++;
            if (t - s < 86400_000L) day++;
        }
        return obj("hourSkipsRemaining", Math.max(0, Catalog.i(catalog.config, "skipsPerHour") - hour),
                "daySkipsRemaining", Math.max(0, Catalog.i(catalog.config, "skipsPerDay") - day));
    }

    void record(String kind, Account a, Object body) {
        reports.add(obj("time", now(), "kind", kind, "profileId", a == null ? null : a.profileId, "body", body));
    }

    String newListener() {
        String guid = token(32, "0123456789abcdef");
        listeners.add(guid);
        return guid;
    }

    boolean isListener(String guid) {
        return listeners.contains(guid);
    }
}
