// Stand-in for the Huawei HMS 2 push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.huawei.hms.support.api.push;

/** Only a type: the token itself goes to the app's PushReceiver. */
public class TokenResult {
}
