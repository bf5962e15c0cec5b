package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the company's backend, which cannot be had here: the JDK's own HTTP server on the
 * address of stubs/backend/settings.properties (127.0.0.1; the same settings the jdc-jni stand-in
 * gives the app), on a free port that it hands the app through the jdc-jni stand-in. It keeps its data in memory, seeded from stubs/backend/seed.json,
 * computes every answer from that data, and keeps what the app sends (received()).
 * The app posts each API as a form to /api/&lt;task code&gt;, signed with "sig"; replies are the
 * JSON the app's Info classes read ("status" "0" for success).
 */
public final class Backend implements AutoCloseable {

    /** One API: the posted form (in order) in, the JSON reply out. */
    public interface Api {
        JsonObject answer(Backend backend, Map<String, String> form);
    }

    /**
     * One file API: the posted form in, the bytes of a file the stand-in keeps out (answered with the
     * content type the bytes show, e.g. image/jpeg); null answers a JSON failure instead.
     */
    public interface FileApi {
        byte[] answer(Backend backend, Map<String, String> form);
    }

    /** A request the app sent. */
    public static final class Request {
        public final String api;
        public final Map<String, String> form;

        Request(String api, Map<String, String> form) {
            this.api = api;
            this.form = form;
        }
    }

    private final HttpServer server;
    private final Properties settings;
    private final JsonObject data;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, FileApi> fileApis = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean reachable = true;

    private Backend(Properties settings, JsonObject data) throws IOException {
        this.settings = settings;
        this.data = data;
        AccountApis.register(this);
        registerFile("GetAttachFile", Backend::attachFile);
        // Each area's APIs register here.
        ScheduleApis.register(this);
        SigningApis.register(this);
        MessageApis.register(this);
        ReportApis.register(this);
        AtdApis.register(this);
        CustApis.register(this);
        JobNoteApis.register(this);
        DashboardApis.register(this);
        ShiftApis.register(this);
        // A free port on this machine; the app is pointed at it through the jdc.<key> properties that
        // the jdc-jni stand-in answers before its settings file, so runs side by side do not clash.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(settings.getProperty("IP")), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        for (String key : new String[]{"URL", "APIURL", "SSOURL", "BIURL"}) {
            System.setProperty("jdc." + key, settings.getProperty(key).replace(":" + settings.getProperty("PORT") + "/", ":" + port + "/"));
        }
        System.setProperty("jdc.PORT", port);
    }

    /** Starts the stand-in from the settings named by the system property jdc.jni.settings. */
    public static Backend start() throws IOException {
        File settingsFile = new File(System.getProperty("jdc.jni.settings", "stubs/backend/settings.properties"));
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        // seed.json, then each area's seed-<area>.json, whose top-level members are added to it.
        JsonObject data = readJson(new File(settingsFile.getParentFile(), "seed.json"));
        File[] areaSeeds = settingsFile.getParentFile().listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        if (areaSeeds != null) {
            java.util.Arrays.sort(areaSeeds);
            for (File areaSeed : areaSeeds) {
                for (Map.Entry<String, JsonElement> member : readJson(areaSeed).entrySet()) {
                    data.add(member.getKey(), member.getValue());
                }
            }
        }
        return new Backend(settings, data);
    }

    private static JsonObject readJson(File file) throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The session of the request's token, or null (the API then answers that the login expired). */
    public JsonObject sessionOf(Map<String, String> form) {
        return session(form.get("token"));
    }

    public void register(String api, Api answer) {
        apis.put(api, answer);
    }

    /** Registers a file API: its answer is the bytes of a file the stand-in keeps. */
    public void registerFile(String api, FileApi answer) {
        fileApis.put(api, answer);
    }

    /** The seeded data, as the stand-in keeps and changes it. */
    public JsonObject data() {
        return data;
    }

    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request sent to one API, or null. */
    public Request last(String api) {
        List<Request> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).api.equals(api)) return all.get(i);
        }
        return null;
    }

    /** False makes every request fail as if the backend were down. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    //region sessions
    /** Opens a session for a user and returns its token. */
    public String openSession(JsonObject company, JsonObject user) {
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.add("company", company);
        session.add("user", user);
        synchronized (sessions) {
            sessions.put(token, session);
        }
        return token;
    }

    /** The session of a token, or null when the token is unknown or closed. */
    public JsonObject session(String token) {
        synchronized (sessions) {
            return token == null ? null : sessions.get(token);
        }
    }

    public void closeSession(String token) {
        synchronized (sessions) {
            sessions.remove(token);
        }
    }
    //endregion

    //region data helpers
    public JsonObject company(String rootId) {
        for (JsonElement c : data.getAsJsonArray("companies")) {
            if (c.getAsJsonObject().get("root_id").getAsString().equalsIgnoreCase(rootId == null ? "" : rootId.trim())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject user(JsonObject company, String userId) {
        if (company == null) return null;
        for (JsonElement u : company.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_id").getAsString().equalsIgnoreCase(userId == null ? "" : userId.trim())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    public static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "0");
        reply.addProperty("code", "");
        reply.addProperty("msg", "");
        return reply;
    }

    public static JsonObject fail(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "-1");
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** The lists of files the areas keep, each file with its file_id and its bytes in Base64. */
    private static final String[] FILE_LISTS = {"note_photos", "note_files", "atd_files"};

    /**
     * An attached file the stand-in keeps (FILE_LISTS), by file_id, for a signed-in user; its small
     * copy (thumbnail=Y) is the same file. Null when there is none.
     */
    private static byte[] attachFile(Backend backend, Map<String, String> form) {
        return backend.sessionOf(form) == null ? null : backend.keptFile(form.getOrDefault("file_id", ""), FILE_LISTS);
    }

    /** The bytes of the file kept under fileId in one of the lists; null when there is none. */
    byte[] keptFile(String fileId, String... lists) {
        for (String list : lists) {
            if (!data.has(list)) continue;
            for (JsonElement f : data.getAsJsonArray(list)) {
                JsonObject file = f.getAsJsonObject();
                if (file.has("bytes") && file.get("file_id").getAsString().equals(fileId)) {
                    return java.util.Base64.getDecoder().decode(file.get("bytes").getAsString());
                }
            }
        }
        return null;
    }

    /** The company's customers: one list (seed-cust.json's cust_customers) that every area reads. */
    public JsonArray customers() {
        return data.getAsJsonArray("cust_customers");
    }

    /** The jobs, past ones too: one list (seed-sche.json's sche_jobs) that every area reads and adds to. */
    public JsonArray jobs() {
        return data.getAsJsonArray("sche_jobs");
    }

    public static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        return array;
    }
    //endregion

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/api/".length());
        // An API's full name ("/APPAPI/...") keeps its leading slash; a task code has none.
        if (api.contains("/")) api = "/" + api;
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            form = new LinkedHashMap<>();
            Map<String, byte[]> parts = parseMultipart(exchange.getRequestBody().readAllBytes(),
                    contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", ""), form);
            synchronized (files) {
                files.put(form, parts);
            }
        } else {
            form = parseForm(readAll(exchange.getRequestBody()));
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) form.putAll(parseForm(query));
        received.add(new Request(api, form));
        if (!reachable) {
            respond(exchange, 503, "");
            return;
        }
        JsonObject reply;
        FileApi fileAnswer = fileApis.get(api);
        if (fileAnswer != null && (!form.containsKey("sig") || signatureMatches(form))) {
            byte[] bytes = fileAnswer.answer(this, form);
            if (bytes != null) {
                String type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(bytes));
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
        }
        Api answer = apis.get(api);
        if (fileAnswer != null) {
            reply = form.containsKey("sig") && !signatureMatches(form)
                    ? fail("E401", "Signature does not match") : fail("F01", "The file does not exist");
        } else if (answer == null) {
            reply = fail("E404", "Unknown API " + api);
        } else if (form.containsKey("sig") && !signatureMatches(form)) {
            reply = fail("E401", "Signature does not match");
        } else {
            reply = answer.answer(this, form);
        }
        respond(exchange, 200, new Gson().toJson(reply));
    }

    /**
     * The app signs the pairs it sent before "sig": the lower-case hex SHA-256 of the signature key
     * followed by those pairs sorted by name, each encoded as name=value and joined with "&amp;".
     */
    private boolean signatureMatches(Map<String, String> form) {
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, String> pair : form.entrySet()) {
            if (pair.getKey().equals("sig")) break;
            signed.put(pair.getKey(), pair.getValue());
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : signed.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(encode(pair.getKey())).append('=').append(encode(pair.getValue()));
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((settings.getProperty("SIGKEY") + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b & 0xff));
            return hex.toString().equals(form.get("sig"));
        } catch (Exception e) {
            return false;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("*", "%2A").replace("%7E", "~").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Map<Map<String, String>, Map<String, byte[]>> files = new java.util.IdentityHashMap<>();

    /** The bytes of a file the app uploaded with the request of this form, or null. */
    public byte[] file(Map<String, String> form, String name) {
        synchronized (files) {
            Map<String, byte[]> parts = files.get(form);
            return parts == null ? null : parts.get(name);
        }
    }

    /**
     * Reads a multipart/form-data body: text parts go into the form in order; each file part adds
     * "&lt;name&gt;.filename" and "&lt;name&gt;.size" to the form and its bytes to the map returned.
     */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary, Map<String, String> form) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName == null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                } else {
                    form.put(name + ".filename", fileName);
                    form.put(name + ".size", String.valueOf(content.length));
                    parts.put(name, content);
                }
            }
            start = next;
        }
        return parts;
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) j++;
            if (j == pattern.length) return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(name, value);
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
