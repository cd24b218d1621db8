// Stand-in for the Qiniu form upload API (the jyt SDK's QiniuManager uploads here through qiniu-android-sdk).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /qiniu, multipart: token, key, file. Stores the file under the files directory as {key}, served
 * at /files/{key}, and answers {key, hash}. Tokens are "stub:sign:policy" (policy: URL-safe Base64 JSON
 * with scope and deadline in epoch seconds, sign: its HMAC under this server's secret); a token this
 * server did not sign, or one past its deadline, gets 401.
 */
public class QiniuApi implements Http.Route {
    private static final byte[] SECRET = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Store store;

    public QiniuApi(Store store) {
        this.store = store;
    }

    /** An upload token valid for the given seconds. */
    public static String token(long seconds) throws Exception {
        JSONObject policy = new JSONObject();
        policy.put("scope", "chat");
        policy.put("deadline", System.currentTimeMillis() / 1000 + seconds);
        String encoded = b64(JSON.toJSONString(policy).getBytes(StandardCharsets.UTF_8));
        return "stub:" + sign(encoded) + ":" + encoded;
    }

    @Override
    public Object handle(Http.Request req) throws Exception {
        String token = req.params.get("token");
        Http.Upload file = req.files.get("file");
        if (token == null || file == null) {
            return error(400, "token and file are required");
        }
        String[] parts = token.split(":");
        // Only the signature and deadline are checked: the access key before the first colon and
        // the policy's scope are ignored, whereas Qiniu checks both and refuses a key outside the
        // bucket its scope names.
        if (parts.length != 3 || !sign(parts[2]).equals(parts[1])
                || JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8))
                        .getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            return error(401, "bad or expired token");
        }
        // Qiniu's etag of a file under 4 MB: 0x16 and the SHA-1 of the data, URL-safe Base64.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file.data);
        // This form is used for files of every size, whereas Qiniu's etag for a larger file starts
        // with 0x96 and hashes the SHA-1s of its 4 MB blocks.
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = b64(etag);
        String key = req.params.getOrDefault("key", hash);
        Path target = store.filesDir.resolve(key).normalize();
        if (!target.startsWith(store.filesDir) || target.equals(store.filesDir)) {
            return error(400, "bad key");
        }
        Files.createDirectories(target.getParent());
        Files.write(target, file.data);
        JSONObject r = new JSONObject();
        r.put("key", key);
        r.put("hash", hash);
        return r;
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
        return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static Http.Raw error(int status, String message) {
        JSONObject r = new JSONObject();
        r.put("error", message);
        Http.Raw raw = new Http.Raw("application/json", r.toJSONString().getBytes(StandardCharsets.UTF_8));
        raw.status = status;
        return raw;
    }
}
