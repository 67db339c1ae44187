/*
 * Wraps one Ringtone for the default alarm sound, which the constructor sets to alarm usage and
 * looping. start and stop check isPlaying first, so calling either one twice is harmless. Every
 * method accepts a null ringtone, which happens when RingtoneManager returns none. After close the
 * object stays silent for good, because the ringtone is dropped.
 */
package com.talrarex.navisetting.common.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Sounds the timer's alarm: start() plays the default alarm tone (looping) until stop().
 */
public class RingtoneUtils {

    private Ringtone mRingtone;

    public RingtoneUtils(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        mRingtone = RingtoneManager.getRingtone(context, uri);
        if (mRingtone != null) {
            mRingtone.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM).build());
            mRingtone.setLooping(true);
        }
    }

    public void start() {
        if (mRingtone != null && !mRingtone.isPlaying()) {
            mRingtone.play();
        }
    }

    public void stop() {
        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }
    }

    public void close() {
        stop();
        mRingtone = null;
    }
}
