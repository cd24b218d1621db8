/*
 * Holds two static callback slots that other code assigns and reads; both start out null.
 */
package com.selmelia.jyt.sdk.helper;

import com.selmelia.jyt.sdk.interfaces.ChannelCountCallback;
import com.selmelia.jyt.sdk.interfaces.SocketCallback;

public class CallbackHelper {

    public static ChannelCountCallback sChannelCountCallback;

    public static SocketCallback sSocketCallback;
}
