/*
 * Stand-in for the remote servers the app calls (BACKEND.md): one loopback server for the API hosts, GraphQL, cards,
 * live meta, Triton and image hosts, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the keystore that
 * tools/standin-certs.sh makes (-Dstandin.keystore=<file>, -Dstandin.keystorePassword, default "standin"). It serves
 * the catalog in stubs/backend/catalog.json, audio it generates itself and a plain PNG for any image path.
 * Own endpoints, for runs and tests: POST /standin/activate?code=&email= (the website entering a sign-in code),
 * POST /standin/subscription?profileId=&type=, GET /standin/reports, POST /standin/reset, POST /standin/fail?status=
 * (0 ends it). Not part of the app.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static backend.Catalog.obj;

public final class StandIn {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> IMAGE_HOSTS = Arrays.asList("images.example", "img.example", "images.media-catalog.example", "i.iheart.com");
    private static final int[] PALETTE = {0x3B6EA5, 0x8E4B8C, 0x2E8B57, 0xC0703A, 0x5A5FA8, 0xA23B4B, 0x2F7F8F, 0x7A8B2E};
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static StandIn running;

    private final Catalog catalog;
    private final State state;
    private final Api api;
    private final List<HttpServer> servers = new ArrayList<>();
    private volatile int failStatus;

    private StandIn() throws IOException {
        int httpPort = Integer.getInteger("standin.httpPort", 80);
        catalog = new Catalog("http://127.0.0.1" + (httpPort == 80 ? "" : ":" + httpPort));
        state = new State(catalog);
        api = new Api(catalog, state);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        servers.add(HttpServer.create(new InetSocketAddress(loopback, httpPort), 0));
        String keystore = System.getProperty("standin.keystore");
        if (keystore != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("standin.httpsPort", 443)), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
            servers.add(https);
        } else {
            System.err.println("standin: no -Dstandin.keystore, serving HTTP only");
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : servers) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
    }

    /** Starts the stand-in once; later calls return the running one. */
    public static synchronized StandIn start() {
        if (running == null) {
            try {
                running = new StandIn();
            } catch (IOException e) {
                throw new UncheckedIOException("standin: cannot listen on 127.0.0.1 (ports taken?)", e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StandIn.class) {
            for (HttpServer s : servers) s.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("standin: listening on 127.0.0.1");
        Thread.currentThread().join();
    }

    /** Forgets every account, session, code, saved item and report; the catalog is read-only. */
    public void reset() {
        synchronized (state) {
            state.clear();
            failStatus = 0;
        }
    }

    /** The reports received so far, oldest first: time, kind (playback, registerListen, ...), profileId, body. */
    public List<Map<String, Object>> reports() {
        synchronized (state) {
            return new ArrayList<>(state.reports);
        }
    }

    /** Enters a sign-in code on "the website" for the email's account; returns that account's profile id. */
    public String activate(String code, String email) {
        synchronized (state) {
            return state.activate(code, email);
        }
    }

    public void setSubscription(String profileId, String type) {
        synchronized (state) {
            state.subscribe(profileId, type);
        }
    }

    /** Makes every remote call answer this HTTP status; 0 ends it. */
    public void fail(int status) {
        failStatus = status;
    }

    private static SSLContext tls(String keystore) throws IOException {
        char[] password = System.getProperty("standin.keystorePassword", "standin").toCharArray();
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("standin: cannot use keystore " + keystore, e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req.Raw out;
        try {
            out = answer(new Req(ex));
        } catch (Req.Fail f) {
            out = json(f.status, obj("description", f.getMessage(), "code", f.status, "httpCode", f.status));
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = json(500, obj("description", String.valueOf(e), "code", 500, "httpCode", 500));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        for (Map.Entry<String, String> h : out.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out.body);
        }
    }

    private Req.Raw answer(Req r) {
        // Every path on these hosts gets a 200 and the same 240x240 picture in one colour, picked
        // by the path's hash and ignoring the query, so a given path always gets the same colour;
        // the real image hosts instead serve the picture stored at that path.
        if (IMAGE_HOSTS.contains(r.host)) return new Req.Raw(200, "image/png", png(PALETTE[(r.path.hashCode() & 0x7fffffff) % PALETTE.length]));
        if (r.is("GET", "/standin/audio/*/*")) return audio(r, r.arg(0), parse(r.arg(1), ".wav"));
        if (r.is("GET", "/standin/live/*")) return pls(parse(r.arg(0), ".pls"));
        synchronized (state) {
            if (r.path.startsWith("/standin/")) return json(200, own(r));
            if (failStatus != 0) throw new Req.Fail(failStatus, "The stand-in is set to fail");
            Object o = api.route(r);
            return o instanceof Req.Raw ? (Req.Raw) o : json(200, o);
        }
    }

    private Object own(Req r) {
        switch (r.path) {
            case "/standin/activate":
                return obj("profileId", state.activate(r.need("code"), r.need("email")), "email", r.need("email"));
            case "/standin/subscription":
                state.subscribe(r.need("profileId"), r.need("type"));
                return obj("profileId", r.need("profileId"), "subscriptionType", r.need("type"));
            case "/standin/reports":
                return state.reports;
            case "/standin/reset":
                reset();
                return obj();
            case "/standin/fail":
                fail(r.num("status", 0));
                return obj("status", failStatus);
            default:
                throw new Req.Fail(404, "No such stand-in endpoint " + r.path);
        }
    }

    private static Req.Raw json(int status, Object body) {
        return new Req.Raw(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static int parse(String file, String suffix) {
        return file.endsWith(suffix) ? Catalog.parse(file.substring(0, file.length() - suffix.length()), -1) : -1;
    }

    // ---- media ----

    /** A shoutcast playlist whose one entry is the station's generated audio. */
    private Req.Raw pls(int stationId) {
        JsonObject st = catalog.stations.get(stationId);
        if (st == null) throw new Req.Fail(404, "No station " + stationId);
        String text = "[playlist]\nNumberOfEntries=1\nFile1=" + catalog.audio("live", stationId) + "\nTitle1=" + Catalog.s(st, "name")
                + "\nLength1=-1\nVersion=2\n";
        return new Req.Raw(200, "audio/x-scpls", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A sine tone as 16-bit mono PCM WAV, as long as the item, pitched by its id; honours a byte Range. */
    private Req.Raw audio(Req r, String kind, int id) {
        Map<Integer, JsonObject> items = kind.equals("track") ? catalog.tracks : kind.equals("episode") ? catalog.episodes
                : kind.equals("live") ? catalog.stations : null;
        if (items == null || !items.containsKey(id)) throw new Req.Fail(404, "No audio " + kind + "/" + id);
        int seconds = Catalog.i(kind.equals("live") ? catalog.config : items.get(id), kind.equals("live") ? "liveSeconds" : "duration");
        int rate = 8000;
        int samples = rate * seconds;
        double hz = 220 * Math.pow(2, (id % 12) / 12.0);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int n = 0; n < samples; n++) b.putShort((short) (Math.sin(2 * Math.PI * hz * n / rate) * 6000));
        byte[] wav = b.array();
        Matcher range = RANGE.matcher(String.valueOf(r.header("Range")));
        Req.Raw out;
        if (!range.matches()) {
            out = new Req.Raw(200, "audio/wav", wav);
        } else if (Long.parseLong(range.group(1)) >= wav.length) {
            out = new Req.Raw(416, "audio/wav", new byte[0]);
            out.headers.put("Content-Range", "bytes */" + wav.length);
        } else {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? wav.length - 1 : (int) Math.min(wav.length - 1, Long.parseLong(range.group(2)));
            out = new Req.Raw(206, "audio/wav", Arrays.copyOfRange(wav, from, to + 1));
            out.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + wav.length);
        }
        out.headers.put("Accept-Ranges", "bytes");
        return out;
    }

    /** A 240x240 PNG of one colour. */
    private static byte[] png(int rgb) {
        int size = 240;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (1 + size * 3) + 1 + x * 3;
                raw[at] = (byte) (rgb >> 16);
                raw[at + 1] = (byte) (rgb >> 8);
                raw[at + 2] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                z.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(12 + data.length);
        b.putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 4, 4 + data.length);
        b.putInt((int) crc.getValue());
        out.write(b.array(), 0, b.capacity());
    }
}
