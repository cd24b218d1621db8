// Stand-in for the servers the apps call (HTTP APIs, uploads and their files, the wpcf socket server):
// one program on 127.0.0.1 with its data in memory.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StubServer {
    private static final Logger logger = LoggerFactory.getLogger(StubServer.class);

    public final Store store = new Store();
    public final Http http = new Http();
    public final WpcfServer socket = new WpcfServer();

    public StubServer() throws IOException {
        http.routes.put("/files/", this::file);
        http.routes.put("/admin/sms", req -> result("codes", store.smsCodes));
        http.routes.put("/admin/acks", req -> result("acks", socket.acks));
        http.routes.put("/admin/push", this::push);
        // Each app API family registers its routes here.
        new JytApi().register(http.routes);
        new JytChatApi(socket).register(http.routes);
        http.routes.put("/qiniu", new QiniuApi(store));
        http.routes.put("/upyun/", new UpyunApi(store));
        http.routes.put("/landing/", new LandingApi(store, socket));
    }

    /** Starts both servers on 127.0.0.1 (0 = any free port); returns the bound ports {http, socket}. */
    public int[] start(int httpPort, int socketPort) throws IOException {
        return new int[] {http.start(httpPort), socket.start(socketPort)};
    }

    public void stop() {
        http.stop();
        socket.stop();
    }

    /** A stored upload, by its path under the files directory. */
    private Object file(Http.Request req) throws IOException {
        Path f = store.filesDir.resolve(req.path.substring("/files/".length())).normalize();
        if (!f.startsWith(store.filesDir) || !Files.isRegularFile(f)) {
            return null;
        }
        return new Http.Raw(URLConnection.guessContentTypeFromName(f.toString()), Files.readAllBytes(f));
    }

    /** POST /admin/push?userId=..: the JSON object body goes to the user as a SocketTypeRequestMessage. */
    private Object push(Http.Request req) {
        String userId = req.params.get("userId");
        String messageId = req.json == null ? null : socket.push(userId, req.json.toJSONString());
        if (messageId == null) {
            JSONObject r = result("message", req.json == null ? "body must be a JSON object" : "user not logged in: " + userId);
            r.put("success", 0);
            return r;
        }
        return result("messageId", messageId);
    }

    private static JSONObject result(String key, Object value) {
        JSONObject r = new JSONObject();
        r.put("success", 1);
        r.put(key, value);
        return r;
    }

    /** Args or system properties: HTTP port (stub.http.port, 18080), socket port (stub.socket.port, 19090). */
    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.http.port", 18080);
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("stub.socket.port", 19090);
        StubServer server = new StubServer();
        int[] ports = server.start(httpPort, socketPort);
        logger.info("stub server on 127.0.0.1: http {}, socket {}, uploads in {}", ports[0], ports[1], server.store.filesDir);
    }
}
