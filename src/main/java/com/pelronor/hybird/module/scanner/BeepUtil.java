/*
 * Prepares a MediaPlayer for a sound file once in initBeep. Each call of playBeepSoundAndVibrate
 * then plays the sound from the start and vibrates. initBeep must run first for the sound to play;
 * the vibration does not depend on it.
 */
package com.pelronor.hybird.module.scanner;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a sound file and vibrates briefly when a code is read.
 */
public class BeepUtil {

    /**
     * Length of the vibration in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private final Context mContext;
    private final String mSoundPath;
    private MediaPlayer mMediaPlayer;

    public BeepUtil(Context context, String soundPath) {
        mContext = context;
        mSoundPath = soundPath;
    }

    /**
     * Readies the sound file; with no playable file only the vibration is left.
     */
    public void initBeep() {
        if (TextUtils.isEmpty(mSoundPath)) {
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(mSoundPath);
            // prepare blocks until the file is ready, so the player can start right away on the
            // first read.
            mediaPlayer.prepare();
            mMediaPlayer = mediaPlayer;
        } catch (IOException e) {
            Log.w("BeepUtil", "cannot play " + mSoundPath, e);
            // The failed player is released and mMediaPlayer stays null, so later reads only
            // vibrate.
            mediaPlayer.release();
        }
    }

    public void playBeepSoundAndVibrate() {
        if (mMediaPlayer != null) {
            // Rewinds so every read plays the whole sound, even right after the previous one.
            mMediaPlayer.seekTo(0);
            mMediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }
}
