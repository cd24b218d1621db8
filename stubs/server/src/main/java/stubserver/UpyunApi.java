// Stand-in for the UpYun form upload API (the landing app's com.upyun.api.Uploader posts here).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * POST /upyun/{bucket}, multipart: policy (Base64 JSON with bucket, save-key, expiration in epoch
 * seconds), signature, file. Stores the file under the files directory as {bucket}{save-key},
 * served at /files/{bucket}{save-key}, and answers {code: 200, url: save-key}; a refused upload
 * answers another code and a message.
 */
public class UpyunApi implements Http.Route {
    private final Store store;

    public UpyunApi(Store store) {
        this.store = store;
    }

    @Override
    public Object handle(Http.Request req) throws Exception {
        String bucket = req.path.substring("/upyun/".length());
        Http.Upload file = req.files.get("file");
        // The signature only has to be present and is never checked, whereas UpYun refuses a
        // policy whose signature does not match the bucket's secret.
        if (req.params.get("policy") == null || req.params.get("signature") == null || file == null) {
            return answer(400, "policy, signature and file are required");
        }
        JSONObject policy = JSON.parseObject(new String(Base64.getDecoder().decode(req.params.get("policy")), StandardCharsets.UTF_8));
        String saveKey = policy.getString("save-key");
        if (!bucket.equals(policy.getString("bucket"))) {
            return answer(401, "policy is for another bucket");
        }
        if (policy.getLongValue("expiration") < System.currentTimeMillis() / 1000) {
            return answer(403, "policy expired");
        }
        Path dir = store.filesDir.resolve(bucket).normalize();
        // The save-key is used literally, whereas UpYun expands placeholders in it such as {year}
        // or {filemd5}.
        Path target = saveKey == null ? dir : dir.resolve(saveKey.replaceFirst("^/+", "")).normalize();
        if (!dir.startsWith(store.filesDir) || !target.startsWith(dir) || target.equals(dir)) {
            return answer(400, "bad bucket or save-key");
        }
        Files.createDirectories(target.getParent());
        Files.write(target, file.data);
        JSONObject r = answer(200, "ok");
        r.put("url", saveKey);
        r.put("time", System.currentTimeMillis() / 1000);
        return r;
    }

    private static JSONObject answer(int code, String message) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("message", message);
        return r;
    }
}
