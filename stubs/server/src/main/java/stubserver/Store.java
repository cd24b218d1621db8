// Stand-in for the data behind the servers the apps call: kept in memory while the stub server runs.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Store {
    private static final Logger logger = LoggerFactory.getLogger(Store.class);
    private final SecureRandom random = new SecureRandom();

    /** Stored uploads, served under /files/. */
    public final Path filesDir;
    /** SMS codes the server made, oldest first: {phone, code, time}. */
    public final List<JSONObject> smsCodes = new CopyOnWriteArrayList<>();

    public Store() throws IOException {
        filesDir = Files.createTempDirectory("stub-files").toRealPath();
    }

    /** Stands in for sending an SMS: makes a 6-digit code for the phone, logs it and lists it under /admin/sms. */
    public String makeSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        JSONObject row = new JSONObject();
        row.put("phone", phone);
        row.put("code", code);
        row.put("time", System.currentTimeMillis());
        smsCodes.add(row);
        logger.info("SMS code for {}: {}", phone, code);
        return code;
    }
}
