/*
 * Holds one MediaPlayer, made when the class loads, which callers fetch and set up themselves;
 * stop halts it only while it is playing.
 */
package com.example.lingo.utils;

import android.media.MediaPlayer;

/** One MediaPlayer that every recording shares. */
public class AudioPlayerManager {
    private static final AudioPlayerManager INSTANCE = new AudioPlayerManager();
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public static AudioPlayerManager getInstance() {
        return INSTANCE;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void stop() {
        try {
            // isPlaying can throw in some player states, so the check sits inside the try.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException ignored) {
            // not prepared: nothing plays
        }
    }
}
