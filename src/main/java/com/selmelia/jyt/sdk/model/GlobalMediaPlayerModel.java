/*
 * Lazily creates one MediaPlayer shared by the whole process. getInstance is synchronized so two
 * threads can't create two players. The player is never released in this class.
 */
package com.selmelia.jyt.sdk.model;

import android.media.MediaPlayer;

/**
 * The one media player the SDK plays its message sound on.
 */
public class GlobalMediaPlayerModel {

    private static GlobalMediaPlayerModel instance;

    private final MediaPlayer player = new MediaPlayer();

    public static synchronized GlobalMediaPlayerModel getInstance() {
        if (instance == null) {
            instance = new GlobalMediaPlayerModel();
        }
        return instance;
    }

    public MediaPlayer getPlayer() {
        return player;
    }
}
