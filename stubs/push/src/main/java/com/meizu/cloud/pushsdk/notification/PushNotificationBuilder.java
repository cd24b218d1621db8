// Stand-in for the Meizu push SDK (not served on Maven Central), written from its callers: nothing is pushed.
package com.meizu.cloud.pushsdk.notification;

/** Only a parameter type of MzPushMessageReceiver. */
public class PushNotificationBuilder {
}
