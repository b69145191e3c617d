/*
 * Keeps one lazily created shared instance that listens for media player events and ignores every
 * event it receives.
 */
package com.cytenia.alnoZa.main;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener {
    public static SoundManager instance = null;

    public static final SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }
}
