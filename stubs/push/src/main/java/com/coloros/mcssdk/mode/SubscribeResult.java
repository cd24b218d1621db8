// Stand-in for the OPPO push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.coloros.mcssdk.mode;

/** Only a list element type in PushAdapter. */
public class SubscribeResult {
}
