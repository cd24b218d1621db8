// Stand-in for the HTTP servers the apps call: a route table on the JDK's HttpServer, 127.0.0.1 only.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quatenex.socketserver.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Http {
    private static final Logger logger = LoggerFactory.getLogger(Http.class);

    /** One call: gets the parsed request and returns a JSON object (anything fastjson writes), a Raw answer, or null for 404. */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public Headers headers;
        /** Query, url-encoded form and multipart text fields. */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** The body when it is a JSON object, else null. */
        public JSONObject json;
        /** Multipart file parts by field name. */
        public final Map<String, Upload> files = new LinkedHashMap<>();
    }

    public static class Upload {
        public String filename;
        public String contentType;
        public byte[] data;
    }

    /** An answer sent as is. */
    public static class Raw {
        public final String contentType;
        public final byte[] data;
        /** The HTTP status it is sent with. */
        public int status = 200;

        public Raw(String contentType, byte[] data) {
            this.contentType = contentType == null ? "application/octet-stream" : contentType;
            this.data = data;
        }
    }

    /** Routes by exact path; a key ending in "/" also serves every path under it. */
    public final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** Starts on 127.0.0.1 (port 0 = any free port); returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    private Route find(String path) {
        if (routes.containsKey(path)) {
            return routes.get(path);
        }
        String best = "";
        for (String key : routes.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && key.length() > best.length()) {
                best = key;
            }
        }
        return routes.get(best);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            Request req = parse(ex);
            Route route = find(req.path);
            answer = route == null ? null : route.handle(req);
            if (answer == null) {
                status = 404;
                answer = JsonUtil.getErroObject("not found: " + req.path);
            }
        } catch (Exception e) {
            logger.warn(ex.getRequestURI().toString(), e);
            status = 500;
            answer = JsonUtil.getErroObject(e.toString());
        }
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw("application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.contentType);
        ex.sendResponseHeaders(status == 200 ? raw.status : status, raw.data.length == 0 ? -1 : raw.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.data);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        req.headers = ex.getRequestHeaders();
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(req.headers.getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                req.json = JSON.parseObject(text);
            } else {
                form(text, req.params);
            }
        }
        return req;
    }

    private static void form(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Request req) {
        // ISO-8859-1 keeps every byte as one char, so file parts come back byte for byte.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            String headers = head < 0 ? "" : part.substring(0, head);
            String name = find(headers, "[;\\s]name=\"([^\"]*)\"");
            if (name == null) {
                continue;
            }
            int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
            byte[] data = part.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            String filename = find(headers, "filename=\"([^\"]*)\"");
            if (filename == null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Upload upload = new Upload();
                upload.filename = filename;
                upload.contentType = find(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
                upload.data = data;
                req.files.put(name, upload);
            }
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
