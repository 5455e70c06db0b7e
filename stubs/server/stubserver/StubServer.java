/*
 * Stand-in for the app's API server (AppConfig's apiUrl, uploadUrl and downloadUrl), which is the
 * back end of a whole platform and is not rebuilt here. It runs on loopback and answers from the
 * records of a data folder given at its start; it keeps no answer in its code.
 *
 * Data folder:
 *   api/<path>.json   one route per API path (apiUrl + path), e.g. api/user/login.json:
 *       "table":    the records it reads or writes: tables/<table>.json (a JSON array)
 *       "op":       "list" (data = matching records), "one" (data = first match),
 *                   "insert", "update" or "delete" (data = the changed record)
 *       "key":      the field that update/delete find a record by, and that insert numbers
 *       "hide":     fields of a record that are never answered (e.g. a password)
 *       "ignore":   request parameters that never filter (e.g. access_token)
 *       "data":     answer this field of the record instead of the whole record
 *       "page":     {"index": param, "size": param, "first": first index} for lists
 *       "notFound": the envelope answered when "one", "update" or "delete" finds no record
 *       "defaults": {param: value} taken for a request parameter that the request leaves out
 *       "omit":     envelope fields left out of a successful answer (e.g. ["resultMsg"])
 *       "match":    {param: field}: a request parameter that stands for a record field of
 *                   another name (e.g. {"id": "parentId"})
 *       "set":      {field: value}: fields that "insert" gives each new record besides the
 *                   request's (what the server fills in, e.g. {"payState": 0})
 *       "msg":      the resultMsg of a success answer (the server's words, e.g. "加入成功")
 *   tables/<table>.json  the records
 *   files/...         served under /files/ (downloadUrl); uploads to /upload/ are stored here,
 *                     and so is the body of a PUT (an object store's upload), under its path
 * A read keeps the records whose fields equal every request parameter of the same name that
 * "ignore" does not name. Writes change the records in memory; a table file written anew replaces them.
 * Each answer is the envelope that volley/Result parses: resultCode (1 = success), resultMsg, data.
 * Each request is logged, one JSON line each, to the log file and to requests().
 *
 * Run: java -cp <fastjson.jar>:<classes of this file> stubserver.StubServer DATA_DIR PORT [LOG_FILE]
 */

package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private final File dataDir;
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Map<String, String> tableStamps = new HashMap<>();
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Writer log;
    private HttpServer server;

    public StubServer(File dataDir, File logFile) throws IOException {
        this.dataDir = dataDir;
        this.log = logFile == null ? null
                : new java.io.OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the base URL, e.g. http://127.0.0.1:8123/ */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The requests received so far: {"method", "path", "params"}. */
    public List<JSONObject> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params);
            } else if (type != null && type.contains("json") && body.length > 0) {
                JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                for (String k : o.keySet()) params.put(k, o.getString(k));
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            record(ex.getRequestMethod(), path, params);
            if ("PUT".equals(ex.getRequestMethod())) {
                // an object store's upload (OSS with the endpoint set to this server): kept under files/
                File f = new File(dataDir, "files/" + path);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), body);
                send(ex, 200, new byte[0], "text/plain");
                return;
            }
            if (path.startsWith("files/")) {
                File f = new File(dataDir, path);
                if (f.isFile() && f.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
                    send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
                } else {
                    send(ex, 404, new byte[0], "text/plain");
                }
                return;
            }
            File routeFile = new File(dataDir, "api/" + path + ".json");
            if (!routeFile.isFile()) {
                send(ex, 404, new byte[0], "text/plain");
                return;
            }
            JSONObject route = JSON.parseObject(read(routeFile));
            JSONObject answer = answer(route, params);
            send(ex, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private synchronized JSONObject answer(JSONObject route, Map<String, String> params) throws IOException {
        JSONArray table = table(route.getString("table"));
        List<String> ignore = list(route.getJSONArray("ignore"));
        JSONObject defaults = route.getJSONObject("defaults");
        if (defaults != null) {
            params = new LinkedHashMap<>(params);
            for (String k : defaults.keySet()) params.putIfAbsent(k, defaults.getString(k));
        }
        JSONObject match = route.getJSONObject("match");
        if (match != null) {
            Map<String, String> renamed = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : params.entrySet()) {
                renamed.put(match.containsKey(e.getKey()) ? match.getString(e.getKey()) : e.getKey(), e.getValue());
            }
            params = renamed;
        }
        String key = route.getString("key");
        String op = route.getString("op");
        JSONObject envelope = new JSONObject(true);
        envelope.put("resultCode", 1);
        envelope.put("resultMsg", route.containsKey("msg") ? route.getString("msg") : "");
        Object data;
        if ("list".equals(op) || "one".equals(op)) {
            List<JSONObject> found = new ArrayList<>();
            for (Object o : table) {
                if (matches((JSONObject) o, params, ignore)) found.add((JSONObject) o);
            }
            if ("one".equals(op)) {
                if (found.isEmpty()) return notFound(route);
                data = shown(route, found.get(0));
            } else {
                JSONObject page = route.getJSONObject("page");
                if (page != null && params.containsKey(page.getString("index")) && params.containsKey(page.getString("size"))) {
                    int size = Integer.parseInt(params.get(page.getString("size")));
                    int index = Integer.parseInt(params.get(page.getString("index"))) - page.getIntValue("first");
                    found = found.subList(Math.min(found.size(), index * size), Math.min(found.size(), (index + 1) * size));
                }
                JSONArray out = new JSONArray();
                for (JSONObject o : found) out.add(shown(route, o));
                data = out;
            }
        } else if ("insert".equals(op)) {
            JSONObject rec = new JSONObject(true);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!ignore.contains(e.getKey())) rec.put(e.getKey(), e.getValue());
            }
            if (route.getJSONObject("set") != null) rec.putAll(route.getJSONObject("set"));
            if (key != null && !rec.containsKey(key)) {
                long max = 0;
                for (Object o : table) max = Math.max(max, ((JSONObject) o).getLongValue(key));
                rec.put(key, max + 1);
            }
            table.add(rec);
            data = shown(route, rec);
        } else if ("update".equals(op) || "delete".equals(op)) {
            JSONObject rec = null;
            for (Object o : table) {
                if (String.valueOf(((JSONObject) o).get(key)).equals(params.get(key))) rec = (JSONObject) o;
            }
            if (rec == null) return notFound(route);
            if ("delete".equals(op)) {
                table.remove(rec);
            } else {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (!ignore.contains(e.getKey())) rec.put(e.getKey(), e.getValue());
                }
            }
            data = shown(route, rec);
        } else {
            throw new IllegalArgumentException("unknown op " + op);
        }
        envelope.put("data", data);
        for (String f : list(route.getJSONArray("omit"))) envelope.remove(f);
        return envelope;
    }

    private static boolean matches(JSONObject rec, Map<String, String> params, List<String> ignore) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (ignore.contains(e.getKey()) || !rec.containsKey(e.getKey())) continue;
            if (!String.valueOf(rec.get(e.getKey())).equals(e.getValue())) return false;
        }
        return true;
    }

    private static Object shown(JSONObject route, JSONObject rec) {
        JSONObject copy = rec.clone();
        for (String h : list(route.getJSONArray("hide"))) copy.remove(h);
        String field = route.getString("data");
        return field == null ? copy : copy.get(field);
    }

    private static JSONObject notFound(JSONObject route) {
        JSONObject nf = route.getJSONObject("notFound");
        if (nf != null) return nf;
        JSONObject envelope = new JSONObject(true);
        envelope.put("resultCode", 0);
        return envelope;
    }

    /** A table file written anew (a later mtime or size) replaces the records read from it before. */
    private JSONArray table(String name) throws IOException {
        JSONArray t = tables.get(name);
        File f = new File(dataDir, "tables/" + name + ".json");
        String stamp = f.isFile() ? f.lastModified() + "/" + f.length() : "";
        if (t == null || !stamp.equals(tableStamps.get(name))) {
            t = f.isFile() ? JSON.parseArray(read(f)) : new JSONArray();
            tables.put(name, t);
            tableStamps.put(name, stamp);
        }
        return t;
    }

    private void record(String method, String path, Map<String, String> params) throws IOException {
        JSONObject r = new JSONObject(true);
        r.put("method", method);
        r.put("path", path);
        r.put("params", params);
        requests.add(r);
        if (log != null) {
            synchronized (log) {
                log.write(r.toJSONString() + "\n");
                log.flush();
            }
        }
    }

    private static void parseForm(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts become parameters; a file part is stored under files/upload/ and its path there becomes the parameter. */
    private void parseMultipart(byte[] body, String type, Map<String, String> params) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name == null) continue;
            if (fileName == null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                File dir = new File(dataDir, "files/upload");
                dir.mkdirs();
                File f = new File(dir, System.nanoTime() + "_" + new File(fileName).getName());
                try (OutputStream out = new FileOutputStream(f)) {
                    out.write(content.getBytes(StandardCharsets.ISO_8859_1));
                }
                params.put(name, "upload/" + f.getName());
            }
        }
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static List<String> list(JSONArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (Iterator<Object> it = a.iterator(); it.hasNext(); ) out.add(String.valueOf(it.next()));
        return out;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(new File(args[0]), args.length > 2 ? new File(args[2]) : null);
        System.out.println("stub server at " + s.start(Integer.parseInt(args[1])));
    }
}
