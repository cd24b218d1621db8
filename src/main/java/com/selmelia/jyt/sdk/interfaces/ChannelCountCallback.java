package com.selmelia.jyt.sdk.interfaces;

/**
 * The app's channel list: told of unread counts per channel. Both methods return the total
 * unread count of all channels.
 */
public interface ChannelCountCallback {

    /** Sets the channel's unread count; with isOnlyCount time and content stay as they were. */
    int setChannelCount(long channelId, int count, long time, String content, boolean isOnlyCount);

    /** Adds count to the channel's unread count. */
    int addChannelCount(long channelId, int count, long time, String content, boolean isOnlyCount);
}
