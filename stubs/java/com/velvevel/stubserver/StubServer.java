// Stand-in for the app's server: the start, effect list and count answers (Base64 of JSON text), the
// files and the password-protected effect archives, all computed from a data folder.
package com.velvevel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Serves POST /start, /effects, /count and GET /files/..., /zip/<folder>.zip on 127.0.0.1 from
 * server.json, effects.json, notice.json (optional) and effects/<folder>/ of the data folder, which
 * is read at each request. The view/used counters start from effects.json and live in memory.
 */
public class StubServer {

    private final File dataDir;
    private final Map<String, Integer> counters = new HashMap<>();
    private HttpServer server;
    private String lastFcm;

    public StubServer(File dataDir) {
        this.dataDir = dataDir.getAbsoluteFile();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(new File(args[0]));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println(s.url());
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The counter of an effect ("view" or "used"), -1 when the id or type is unknown. */
    public synchronized int count(String id, String type) {
        try {
            Integer n = counter(id, type);
            return n == null ? -1 : n;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The fcm argument of the last /start request (tests read it). */
    public synchronized String lastFcm() {
        return lastFcm;
    }

    private synchronized void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, Object> answer;
            Map<String, String> form = form(ex.getRequestBody());
            if (path.equals("/start")) {
                answer = startAnswer(form);
            } else if (path.equals("/effects")) {
                answer = effectsAnswer(form);
            } else if (path.equals("/count")) {
                answer = countAnswer(form.get("id"), form.get("type"));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            byte[] text = Base64.getEncoder().encode(write(answer).getBytes("UTF-8"));
            send(ex, 200, "text/plain; charset=utf-8", text);
        } else if (path.startsWith("/files/")) {
            File f = new File(dataDir, path.substring(7)).getCanonicalFile();
            boolean inside = f.getPath().startsWith(dataDir.getCanonicalPath() + File.separator);
            if (inside && f.isFile()) {
                send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else if (path.startsWith("/zip/") && path.endsWith(".zip")) {
            String folder = path.substring(5, path.length() - 4);
            File dir = new File(dataDir, "effects/" + folder);
            if (folder.isEmpty() || folder.contains("/") || folder.startsWith(".") || !dir.isDirectory()) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/zip", zip(dir));
            }
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private Map<String, Object> startAnswer(Map<String, String> form) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        lastFcm = form.get("fcm");
        for (String key : new String[]{"device", "model", "brand"}) {
            if (form.get(key) == null || form.get(key).isEmpty()) {
                answer.put("success", 102);
                answer.put("message", key + " is required");
                return answer;
            }
        }
        if (new File(dataDir, "notice.json").isFile()) {
            answer.put("success", 103);
            answer.putAll(object(read("notice.json")));
            return answer;
        }
        Map<String, Object> conf = object(read("server.json"));
        answer.put("success", 101);
        answer.put("watermark", url() + "/files/logo.png");
        for (String key : new String[]{"token", "package", "version_code", "version_title", "version_desc"}) {
            answer.put(key, String.valueOf(conf.get(key)));
        }
        return answer;
    }

    private Map<String, Object> effectsAnswer(Map<String, String> form) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Object> all = new File(dataDir, "effects.json").isFile() ? list(read("effects.json")) : null;
        String sort = String.valueOf(form.get("sort"));
        answer.put("success", false);
        if (all == null) {
            answer.put("message", "No effects");
            return answer;
        }
        List<Map<String, Object>> effects = new ArrayList<>();
        for (Object o : all) {
            Map<String, Object> e = object(o);
            String id = String.valueOf(e.get("id")), folder = String.valueOf(e.get("folder"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("name", String.valueOf(e.get("name")));
            item.put("isActive", Boolean.TRUE.equals(e.get("isActive")));
            item.put("view", String.valueOf(counter(id, "view")));
            item.put("used", String.valueOf(counter(id, "used")));
            item.put("date", String.valueOf(e.get("date")));
            item.put("thumb", url() + "/files/effects/" + folder + "/thumb.png");
            item.put("sample", url() + "/files/effects/" + folder + "/sample.mp4");
            item.put("zipurl", url() + "/zip/" + folder + ".zip");
            for (String key : new String[]{"video_w", "video_h", "duration"}) {
                item.put(key, String.valueOf(e.get(key)));
            }
            effects.add(item);
        }
        if (sort.equals("random")) {
            Collections.shuffle(effects, new Random());
        } else if (sort.equals("popular") || sort.equals("newest") || sort.equals("oldest")) {
            final String key = sort.equals("popular") ? "view" : "date";
            Comparator<Map<String, Object>> byKey = new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    String x = (String) a.get(key), y = (String) b.get(key);
                    return key.equals("view") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
                }
            };
            Collections.sort(effects, sort.equals("oldest") ? byKey : Collections.reverseOrder(byKey));
        } else {
            answer.put("message", "Unknown sort");
            return answer;
        }
        int size = Integer.parseInt(String.valueOf(object(read("server.json")).get("page_size")));
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(form.get("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(effects.size(), (page - 1) * size);
        answer.put("success", true);
        answer.put("total_page", (effects.size() + size - 1) / size);
        answer.put("effect", new ArrayList<Object>(effects.subList(from, Math.min(effects.size(), from + size))));
        return answer;
    }

    private Map<String, Object> countAnswer(String id, String type) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        Integer n = counter(id, type);
        answer.put("success", n != null);
        if (n == null) {
            answer.put("message", "Unknown effect id or type");
        } else {
            counters.put(id + "/" + type, n + 1);
            answer.put(type, String.valueOf(n + 1));
        }
        return answer;
    }

    /** The counter's value, started from effects.json; null for an unknown id or type. */
    private Integer counter(String id, String type) throws IOException {
        if (!"view".equals(type) && !"used".equals(type)) {
            return null;
        }
        if (!counters.containsKey(id + "/" + type)) {
            if (!new File(dataDir, "effects.json").isFile()) {
                return null;
            }
            for (Object o : list(read("effects.json"))) {
                Map<String, Object> e = object(o);
                if (String.valueOf(e.get("id")).equals(id)) {
                    counters.put(id + "/" + type, Integer.parseInt(String.valueOf(e.get(type))));
                }
            }
        }
        return counters.get(id + "/" + type);
    }

    /** The folder zipped with entries "<folder>/<file>", standard encryption, password = token. */
    private byte[] zip(File dir) throws Exception {
        File tmp = File.createTempFile("effect", ".zip");
        try {
            tmp.delete();
            ZipParameters params = new ZipParameters();
            params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            params.setPassword(String.valueOf(object(read("server.json")).get("token")));
            new ZipFile(tmp).addFolder(dir, params);
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String type(String name) {
        String[][] types = {{".png", "image/png"}, {".jpg", "image/jpeg"}, {".mp4", "video/mp4"},
                {".m4a", "audio/mp4"}, {".json", "application/json"}};
        for (String[] t : types) {
            if (name.endsWith(t[0])) {
                return t[1];
            }
        }
        return "application/octet-stream";
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    // A small JSON reader and writer: objects are Maps, arrays Lists, numbers their text.

    private Object read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), "UTF-8");
        return parse(text, new int[]{0});
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static Object parse(String s, int[] p) {
        while (Character.isWhitespace(s.charAt(p[0]))) {
            p[0]++;
        }
        char c = s.charAt(p[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            p[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(p[0]))) {
                    p[0]++;
                }
                if (s.charAt(p[0]) == (c == '{' ? '}' : ']')) {
                    p[0]++;
                    return c == '{' ? map : list;
                }
                if (c == '{') {
                    String key = (String) parse(s, p);
                    while (s.charAt(p[0]++) != ':') {
                    }
                    map.put(key, parse(s, p));
                } else {
                    list.add(parse(s, p));
                }
                while (Character.isWhitespace(s.charAt(p[0]))) {
                    p[0]++;
                }
                if (s.charAt(p[0]) == ',') {
                    p[0]++;
                }
            }
        }
        StringBuilder b = new StringBuilder();
        if (c == '"') {
            for (char d = s.charAt(++p[0]); d != '"'; d = s.charAt(++p[0])) {
                if (d == '\\') {
                    d = s.charAt(++p[0]);
                    int i = "bfnrt".indexOf(d);
                    if (d == 'u') {
                        d = (char) Integer.parseInt(s.substring(p[0] + 1, p[0] + 5), 16);
                        p[0] += 4;
                    } else if (i >= 0) {
                        d = "\b\f\n\r\t".charAt(i);
                    }
                }
                b.append(d);
            }
            p[0]++;
            return b.toString();
        }
        while (p[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(p[0])) < 0) {
            b.append(s.charAt(p[0]++));
        }
        String word = b.toString();
        return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : word;
    }

    private static String write(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map || o instanceof List) {
            boolean isMap = o instanceof Map;
            b.append(isMap ? '{' : '[');
            for (Object item : isMap ? object(o).entrySet() : list(o)) {
                b.append(b.length() > 1 ? "," : "");
                if (isMap) {
                    Map.Entry<?, ?> e = (Map.Entry<?, ?>) item;
                    b.append(write(e.getKey())).append(':');
                    item = e.getValue();
                }
                b.append(write(item));
            }
            return b.append(isMap ? '}' : ']').toString();
        }
        if (o == null || o instanceof Boolean || o instanceof Number) {
            return String.valueOf(o);
        }
        b.append('"');
        for (char c : o.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }
}
