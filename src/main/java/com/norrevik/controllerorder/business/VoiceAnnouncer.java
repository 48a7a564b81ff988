/*
 * Turns a list of serving item ids into a spoken sequence of MediaFile entries: an opening clip,
 * one clip per character of each id, then a closing clip. Entries play one at a time through the
 * shared SoundPlayer, and after each play a Handler callback waits that entry's duration before
 * taking the next. The speaking flag keeps a second chain from starting. The KEY_VOICE_CHOICE
 * preference, default vi, selects both the clip name prefix and the pause lengths.
 */
package com.norrevik.controllerorder.business;

import android.content.Context;
import android.os.Handler;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.model.MediaFile;
import com.norrevik.controllerorder.model.ServingItem;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;

public class VoiceAnnouncer {
    private static final String TAG = VoiceAnnouncer.class.getName();
    private ArrayList<MediaFile> queue = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs this object, so timing callbacks run on
     * that thread.
     */
    protected Handler handler = new Handler();
    private boolean speaking = false;
    private String endPhraseName = "dennhando";
    private String startPhraseName = "xinmoidon";

    private int getPauseDelay() {
        // 1200 ms for any setting other than en, 2500 ms for en; used as the closing clip's
        // duration.
        return !App.getInstance().getPrefs().getString("KEY_VOICE_CHOICE", "vi").equals("en") ? 1200 : 2500;
    }

    /**
     * Turns a single digit into its word, adds en_ for English, then looks up a raw resource by
     * that name; e.g. 7 in English becomes en_seven. Other text passes through unchanged, and
     * getIdentifier gives 0 when no resource has the name.
     */
    private int resolveRawId(String key) {
        String lang = App.getInstance().getPrefs().getString("KEY_VOICE_CHOICE", "vi");
        String prefix = lang.equals("en") ? "en_" : "";
        String str = key;
        if ("0".equals(str)) {
            str = "zero";
        }
        if ("1".equals(str)) {
            str = "one";
        }
        if ("2".equals(str)) {
            str = "two";
        }
        if ("3".equals(str)) {
            str = "three";
        }
        if ("4".equals(str)) {
            str = "four";
        }
        if ("5".equals(str)) {
            str = "five";
        }
        if ("6".equals(str)) {
            str = "six";
        }
        if ("7".equals(str)) {
            str = "seven";
        }
        if ("8".equals(str)) {
            str = "eight";
        }
        if ("9".equals(str)) {
            str = "nine";
        }
        str = prefix + str;
        int res = App.getInstance().getResources().getIdentifier(str, "raw", AppUtils.getPackageName(App.getInstance()));
        Logger.debug(TAG, "Text "+str+ "/ "+res);
        return res;
    }

    /**
     * Clears the flag once the queue is empty; otherwise starts the chain only if none is running.
     */
    private void startIfIdle() {
        if (this.queue.size() <= 0) {
            this.speaking = false;
        } else if (!this.speaking) {
            playNextItem();
        }
    }

    /**
     * Removes the head after starting it, then schedules onItemFinished after the head's duration,
     * which re-enters startIfIdle and continues the chain.
     */
    private void playNextItem() {
        MediaFile item = this.queue.get(0);
        this.speaking = true;
        SoundPlayer player = App.getInstance().getSoundPlayer();

        Logger.info(TAG, "rawname: " + item.getRawName());
        player.play(item.getFileName());
        this.queue.remove(0);
        this.handler.postDelayed(() -> onItemFinished(), item.getDuration());
    }

    private void onItemFinished() {
        this.speaking = false;
        startIfIdle();
    }

    public int getRawId(String name) {
        return resolveRawId(name);
    }


    /**
     * Replaces the pending queue; a clip already scheduled still finishes and then continues with
     * the new queue. An empty list leaves the queue empty and plays nothing.
     */
    public void speakText(Context context, ArrayList<ServingItem> orderIds) {
        this.queue.clear();
        if (orderIds.size() <= 0) {
            return;
        }
        int pauseDelay;
        boolean isVi = !App.getInstance().getPrefs().getString("KEY_VOICE_CHOICE", "vi").equals("en");
        this.queue.add(new MediaFile(context.getString(R.string.voice_xin_moi_don), getRawId(this.startPhraseName), 1300));
        String emptyCharacter = "";
        for (int i = 0; i < orderIds.size(); i++) {
            // Pause per character is 900 ms in Vietnamese and 1300 ms in English, with 1600 ms on
            // each id's last character; e.g. id A12 in Vietnamese gives A 900, 1 900, 2 1600.
            int length = orderIds.get(i).getId().length();
            for (int j = 0; j < length; j++) {
                String character = emptyCharacter;
                if (j != length) {
                    character = orderIds.get(i).getId().substring(j, j + 1);
                }
                String voiceId = character;
                if (isVi) {
                    pauseDelay = 900;
                } else {
                    pauseDelay = 1300;
                }
                if (j == length - 1) {
                    pauseDelay = 1600;
                }
                // Lower-cased because Android raw resource names are lower case, so A resolves
                // through a.
                this.queue.add(new MediaFile(voiceId, getRawId(voiceId.toLowerCase()), pauseDelay));
            }
        }
        this.queue.add(new MediaFile(context.getString(R.string.voice_den_nhan_do), getRawId(this.endPhraseName), getPauseDelay()));
        Logger.info(TAG, "datasize: " + this.queue.size());
        startIfIdle();
    }

    public boolean isSpeaking() {
        return this.speaking;
    }
}
