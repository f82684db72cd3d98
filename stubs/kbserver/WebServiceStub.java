/*
 * Stand-in for the knowledge-base web service that can't be had here: the POST tasks at
 * /kbservice/webservice.php, the password reset at /reset/change.php, the connectivity probe
 * GET / and plain GETs of the media the data names. Data comes from plain files (system property
 * kbserver.data, else stubs/kbserver/data); registered users and their pictures live in memory.
 */
package kbserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStub implements HttpHandler {

    static final String DOMAIN = "http://knowledge.example/";
    static final int PAGE = 2;
    static final int SEARCH_PAGE = 10;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final File dataDir;
    private final JsonArray terms, posts, quizzes, ads;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** Starts on 127.0.0.1:80 (or the port given as the first argument) and keeps running. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("kbserver listening on " + server.getAddress());
    }

    /** Starts a fresh server on 127.0.0.1:port with the data files loaded; stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        File dir = new File(System.getProperty("kbserver.data", "stubs/kbserver/data"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new WebServiceStub(dir));
        server.start();
        return server;
    }

    WebServiceStub(File dataDir) throws IOException {
        this.dataDir = dataDir;
        terms = load("terms.json");
        posts = load("posts.json");
        quizzes = load("quizzes.json");
        ads = load("ads.json");
        for (JsonElement u : load("users.json")) users.add(u.getAsJsonObject());
    }

    private JsonArray load(String name) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r).getAsJsonArray();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post && path.equals("/kbservice/webservice.php")) {
                json(ex, task(new Form(ex)));
            } else if (post && path.equals("/reset/change.php")) {
                json(ex, reset(new Form(ex).get("email")));
            } else if (path.equals("/")) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (path.startsWith("/uploads/") && uploads.containsKey(path.substring("/uploads/".length()))) {
                send(ex, 200, contentType(path), uploads.get(path.substring("/uploads/".length())));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject task(Form f) {
        switch (f.get("task")) {
            case "GETTERM": return getTerm(f.get("data"));
            case "GETPOST": {
                String termId = f.get("termid"), since = f.get("lastmodified");
                List<JsonObject> list = select(posts, p -> str(p, "term_taxonomy_id").equals(termId)
                        && str(p, "post_modified").compareTo(since) > 0);
                list.sort(Comparator.comparing(p -> str(p, "post_modified")));
                return page(list, PAGE);
            }
            case "GETSINGLEPOST": return page(select(posts, p -> str(p, "ID").equals(f.get("postId"))), PAGE);
            case "GETSEARCH": {
                String q = f.get("searchItem").trim().toLowerCase();
                return page(select(posts, p -> q.length() > 0 && (str(p, "post_title").toLowerCase().contains(q)
                        || plain(str(p, "post_content")).toLowerCase().contains(q))), SEARCH_PAGE);
            }
            case "GETQUIZ": return result(select(quizzes, q -> str(q, "quiz_id").equals(f.get("quizId"))));
            case "ADS": return result(select(ads, a -> str(a, "post_modified").compareTo(f.get("lastmodified")) > 0));
            case "SUGGEST": return suggest(f.get("search").trim().toLowerCase());
            case "LOGIN": {
                JsonObject u = find(f.get("username"));
                if (u == null || !str(u, "password").equals(f.get("password")))
                    return error("total", "error", "Nama pengguna atau kata laluan salah");
                if (f.get("regid").length() > 0) u.addProperty("gcm_regid", f.get("regid"));
                return result(single(open(u)));
            }
            case "GETUSERINFO": {
                JsonObject u = find(f.get("username"));
                return u == null ? error("total", "error", "Pengguna tidak dijumpai") : result(single(open(u)));
            }
            case "CHECKEMAIL": {
                String email = f.get("email").trim();
                if (email.isEmpty()) return error("success", "error_msg", "Sila masukkan e-mel");
                if (find(email) != null) return error("success", "error_msg", "E-mel ini telah didaftarkan");
                JsonObject ok = new JsonObject();
                ok.addProperty("success", "1");
                return ok;
            }
            case "REGISTER": return register(f);
            default: return error("total", "error", "Tugas tidak dikenali: " + f.get("task"));
        }
    }

    /** Every term, each with the count of its posts newer than the lastmodified the app sent for it. */
    private JsonObject getTerm(String data) {
        Map<String, String> sent = new HashMap<>();
        try {
            for (JsonElement e : new JsonParser().parse(data).getAsJsonArray())
                sent.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "lastmodified"));
        } catch (RuntimeException ignored) {
            // no usable list: every term counts all its posts
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : terms) {
            JsonObject t = copy(e.getAsJsonObject());
            String id = str(t, "term_id");
            String since = sent.containsKey(id) ? sent.get(id) : "";
            t.addProperty("count", String.valueOf(select(posts, p -> str(p, "term_taxonomy_id").equals(id)
                    && str(p, "post_modified").compareTo(since) > 0).size()));
            list.add(t);
        }
        return result(list);
    }

    private JsonObject suggest(String q) {
        Map<String, String> words = new LinkedHashMap<>();
        for (JsonElement e : posts)
            for (String w : str(e.getAsJsonObject(), "post_title").split("[^\\p{L}\\p{N}-]+"))
                if (q.length() > 0 && w.toLowerCase().contains(q)) words.putIfAbsent(w.toLowerCase(), w);
        List<JsonObject> list = new ArrayList<>();
        for (String w : words.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("word", w);
            list.add(o);
        }
        return result(list);
    }

    private JsonObject register(Form f) {
        String email = f.get("email").trim();
        if (email.isEmpty() || f.get("password").isEmpty())
            return error("success", "error_msg", "Sila isi e-mel dan kata laluan");
        if (find(email) != null) return error("success", "error_msg", "E-mel ini telah didaftarkan");
        int id = 0;
        for (JsonObject u : users) id = Math.max(id, Integer.parseInt(str(u, "id")));
        String userId = String.valueOf(id + 1), image = "";
        if ("yes".equals(f.get("hasPic")) && f.file != null) {
            String name = userId + (f.fileName.contains(".") ? f.fileName.substring(f.fileName.lastIndexOf('.')) : ".jpg");
            uploads.put(name, f.file);
            image = DOMAIN + "uploads/" + name;
        }
        JsonObject u = new JsonObject();
        String[][] fields = {{"id", userId}, {"name", f.get("name").trim()}, {"email_id", email},
                {"password", f.get("password")}, {"mobile_no", ""}, {"gcm_regid", f.get("gcm_regid")},
                {"status", "1"}, {"typeofservice", "normal"}, {"profile_image", image}, {"location", ""},
                {"profession", ""}, {"interest", ""}, {"username", ""}, {"sex", ""}, {"date_of_birth", ""}};
        for (String[] kv : fields) u.addProperty(kv[0], kv[1]);
        users.add(u);
        JsonObject answer = open(u);
        answer.addProperty("success", "1");
        return answer;
    }

    private synchronized JsonObject reset(String email) {
        if (email.trim().isEmpty() || find(email.trim()) == null)
            return error("success", "error", "E-mel tidak berdaftar");
        JsonObject ok = new JsonObject();
        ok.addProperty("success", "1");
        ok.addProperty("msg", "Pautan menukar kata laluan telah dihantar ke " + email.trim());
        return ok;
    }

    /** The stored user whose e-mail or (non-empty) username is the given name. */
    private JsonObject find(String name) {
        for (JsonObject u : users)
            if (str(u, "email_id").equalsIgnoreCase(name.trim())
                    || (str(u, "username").length() > 0 && str(u, "username").equals(name.trim()))) return u;
        return null;
    }

    private static JsonObject open(JsonObject user) {
        JsonObject o = copy(user);
        o.remove("password");
        return o;
    }

    private static List<JsonObject> single(JsonObject o) {
        List<JsonObject> list = new ArrayList<>();
        list.add(o);
        return list;
    }

    private static List<JsonObject> select(JsonArray from, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : from) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject result(List<JsonObject> list) {
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        for (JsonObject r : list) results.add(r);
        o.addProperty("total", String.valueOf(list.size()));
        o.add("results", results);
        return o;
    }

    /** The first size records, with hasNext telling whether more were left out. */
    private static JsonObject page(List<JsonObject> list, int size) {
        JsonObject o = result(list.subList(0, Math.min(size, list.size())));
        o.addProperty("hasNext", list.size() > size ? "yes" : "no");
        return o;
    }

    private static JsonObject error(String flagKey, String messageKey, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(flagKey, "0");
        o.addProperty(messageKey, message);
        return o;
    }

    private static JsonObject copy(JsonObject from) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : from.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Content text without HTML tags and shortcodes, for searching. */
    private static String plain(String html) {
        return html.replaceAll("<[^>]*>|\\[[^\\]]*\\]", " ");
    }

    private void media(HttpExchange ex, String name) throws IOException {
        File dir = new File(dataDir, "media").getCanonicalFile();
        File f = new File(dir, name).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(dir.getPath() + File.separator)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream in = new FileInputStream(f)) {
            send(ex, 200, contentType(name), readAll(in));
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The request's form fields, url-encoded or multipart (whose file part is kept as bytes). */
    static class Form {
        final Map<String, String> fields = new HashMap<>();
        byte[] file;
        String fileName = "";

        Form(HttpExchange ex) throws IOException {
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(new String(body, StandardCharsets.ISO_8859_1),
                        type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
            } else {
                for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv[0].length() > 0)
                        fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }

        private void multipart(String body, String boundary) {
            for (String part : body.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                String name = attribute(head, "name");
                if (head.contains("filename=")) {
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                    fileName = head.contains("filename=\"") ? attribute(head, "filename") : "";
                } else if (name != null) {
                    fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        String get(String key) {
            return fields.containsKey(key) ? fields.get(key) : "";
        }
    }
}
