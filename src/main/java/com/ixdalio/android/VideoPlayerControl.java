/*
 * Adapts a MediaPlayer to MediaController's control interface so a MediaController can drive
 * playback. Every call reads the player through getPlayer, and the player may be null or swapped
 * at any time with setPlayer. The getters return 0 or false when no player is set, or when
 * MediaPlayer throws IllegalStateException because its current state does not allow the query.
 */
package com.ixdalio.android;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.MediaController;

import com.ixdalio.android.ad.AdFactory;

public class VideoPlayerControl implements MediaController.MediaPlayerControl {
    /**
     * Compile-time switch; while it is false, the debug log calls in start, pause, seekTo,
     * getPlayer and setPlayer are skipped.
     */
    private static final boolean LOG = false;

    /**
     * May be null, from the no-argument constructor or from setPlayer(null).
     */
    private MediaPlayer player;

    public VideoPlayerControl() {
        this(null);
    }

    public VideoPlayerControl(MediaPlayer player) {
        this.player = player;
    }

    /**
     * start, pause and seekTo do nothing while no player is set, like the getters below.
     */
    @Override
    public void start() {
        if ( LOG ) { Log.d( AdFactory.TAG, "VideoPlayerControl.start " + (getPlayer()==null) ); }
        if ( getPlayer()!=null ) { getPlayer().start(); }
    }

    @Override
    public void pause() {
        if ( LOG ) { Log.d( AdFactory.TAG, "VideoPlayerControl.pause" ); }
        if ( getPlayer()!=null ) { getPlayer().pause(); }
    }

    @Override
    public int getDuration() {
        if ( getPlayer()==null ) {
            return 0;
        }

        // MediaPlayer throws IllegalStateException when asked for its duration in a state that
        // does not allow it, such as before it is prepared; the controller then sees 0.
        try {
            return getPlayer().getDuration();
        } catch ( IllegalStateException ex ) {
         return 0;
        }

    }

    @Override
    public int getCurrentPosition() {
        if ( getPlayer()==null ) {
            return 0;
        }
        try {
            return getPlayer().getCurrentPosition();
        } catch ( IllegalStateException ex ) {
            return 0;
        }

    }

    @Override
    public void seekTo(int pos) {
        if ( LOG ) { Log.d( AdFactory.TAG, "VideoPlayerControl.seekTo" ); }
        if ( getPlayer()!=null ) { getPlayer().seekTo(pos); }
    }

    @Override
    public boolean isPlaying() {
        if ( getPlayer()==null ) {
            return false;
        }
        try {
            return getPlayer().isPlaying();
        } catch ( IllegalStateException ex ) {
            return false;
        }
    }

    /**
     * Reports the played position as a share of the duration: position 30000 ms of 120000 ms gives
     * 3000000 / 120000 = 25. A duration of 0 or less skips the division and returns 0.
     */
    @Override
    public int getBufferPercentage() {
        if ( getPlayer()!=null ) {
            try {
                int dur = getPlayer().getDuration();
                if (dur > 0) {
                    int pos = getPlayer().getCurrentPosition();
                    return (pos * 100) / dur;
                }
            } catch ( IllegalStateException ex ) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Pause and both seek directions are always reported as allowed, even while no player is set.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        if ( getPlayer()!=null ) {
            return getPlayer().getAudioSessionId();
        }
        return 0;
    }

    public MediaPlayer getPlayer() {
        if ( LOG ) { Log.d( AdFactory.TAG, "VideoPlayerControl.getPlayer: " + player ); }
        return player;
    }

    /**
     * A new player takes effect on the next call, since no other player state is kept here.
     */
    public void setPlayer(MediaPlayer player) {
        if ( LOG ) { Log.d( AdFactory.TAG, "VideoPlayerControl.setPlayer: " + player ); }
        this.player = player;
    }
}
