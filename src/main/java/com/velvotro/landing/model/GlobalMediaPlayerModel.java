/*
 * Lazily created process-wide singleton holding one MediaPlayer. getInstance is synchronized, so
 * concurrent first calls cannot create two players.
 */
package com.velvotro.landing.model;

import android.media.MediaPlayer;

/**
 * 全局共用的MediaPlayer（新消息提示音）
 */
public class GlobalMediaPlayerModel {

    private static GlobalMediaPlayerModel instance;

    /**
     * Created once with the instance and handed out as is, so every caller shares its state.
     */
    private final MediaPlayer player = new MediaPlayer();

    private GlobalMediaPlayerModel() {
    }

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
