/*
 * Stand-in for the remote servers (see StandIn): one request as the routes read it (method, host, decoded path,
 * query and form parameters, JSON body, session id), and the failure and raw-reply types the routes answer with.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Req {
    final String method;
    final String host;
    final String path;
    final Map<String, String> query;
    final Map<String, String> form;
    final JsonObject json;
    private final boolean https;
    private final int port;
    private final Headers headers;
    private final String[] segments;
    private List<String> args = Collections.emptyList();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        headers = ex.getRequestHeaders();
        String h = headers.getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        path = ex.getRequestURI().getPath();
        segments = path.split("/");
        query = params(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = String.valueOf(headers.getFirst("Content-Type"));
        form = type.contains("form-urlencoded") ? params(body) : new LinkedHashMap<String, String>();
        json = type.contains("json") && !body.trim().isEmpty()
                ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        https = ex instanceof HttpsExchange;
        port = ex.getLocalAddress().getPort();
    }

    /** True when the method matches and the path matches the pattern, whose "*" segments become args. */
    boolean is(String method, String pattern) {
        String[] p = pattern.split("/");
        if (!this.method.equals(method) || p.length != segments.length) return false;
        List<String> caught = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) caught.add(segments[i]);
            else if (!p[i].equals(segments[i])) return false;
        }
        args = caught;
        return true;
    }

    String arg(int i) {
        return args.get(i);
    }

    /** A query parameter, else a form field. */
    String param(String name) {
        String v = query.get(name);
        return v != null ? v : form.get(name);
    }

    String need(String name) {
        String v = param(name);
        if (v == null || v.isEmpty()) throw new Fail(400, "Missing parameter " + name);
        return v;
    }

    int num(String name, int otherwise) {
        return Catalog.parse(param(name), otherwise);
    }

    String header(String name) {
        return headers.getFirst(name);
    }

    /** The session id wherever the app's interfaces put it: headers, query or form; null when none is given. */
    String session() {
        for (String v : new String[]{header("X-IHR-Session-ID"), header("X-Session-ID"), param("sessionId"), param("X-Session-Id")}) {
            if (v != null && !v.isEmpty()) return v;
        }
        return null;
    }

    /** The loopback address and port this request came in on, as a base URL. */
    String base() {
        return (https ? "https" : "http") + "://127.0.0.1" + (port == (https ? 443 : 80) ? "" : ":" + port);
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Ends a request with an HTTP error status and an ErrorResponse body. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }
    }

    /** A reply that is not JSON: audio, images, playlists, text. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
