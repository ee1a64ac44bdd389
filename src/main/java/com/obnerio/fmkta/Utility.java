/*
 * Plays one of four alert tones, chosen by index.
 */
package com.obnerio.fmkta;

import android.content.Context;
import android.media.MediaPlayer;

public class Utility {

    //提示音 0..3, 設定畫面 radio0..radio3 的選擇
    private static final int[] SOUNDS = {R.raw.sound0, R.raw.sound1, R.raw.sound2, R.raw.sound3};

    /**
     * sound must be 0 to 3, the index into SOUNDS. Nothing plays if create returns null, and the
     * player releases itself when the tone ends.
     */
    public static void playSound(Context context, int sound) {
        MediaPlayer player = MediaPlayer.create(context, SOUNDS[sound]);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
