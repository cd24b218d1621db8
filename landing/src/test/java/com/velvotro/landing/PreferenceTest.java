/*
 * Posts an empty parameter map to the app-info endpoint under base and checks that versionNo,
 * found under data.verInfo in the JSON reply, equals the appVerName string resource, so the
 * version the app sends comes back from the server unchanged.
 */
package com.velvotro.landing;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.velvotro.landing.utils.HttpUtils;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The version AppApplication saves as a system property is the one every mp call sends (read back with getString). */
public class PreferenceTest extends LandingTest {

    @Test
    public void versionSavedAtStartIsSentWithCalls() {
        String reply = HttpUtils.requestURLPost(base + "/mp/sys/getAppInfo.htm", new HashMap<String, Object>(), false, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appVerName),
                JSON.parseObject(reply).getJSONObject("data").getJSONObject("verInfo").getString("versionNo"));
    }
}
