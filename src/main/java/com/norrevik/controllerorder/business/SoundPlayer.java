/*
 * Preloads a fixed set of raw audio clips into an Android SoundPool and plays one clip at a time
 * by its resource id. The constructor fills soundIds. load must run before play: it builds the
 * pool, gives each resource id a SoundState in loadStates and starts loading every entry. The
 * pool's completion listener marks each state playable and calls the callback when the largest
 * recorded pool id reports in. play first stops the stream recorded in streamId, and one shared
 * instance comes from getInstance.
 */
package com.norrevik.controllerorder.business;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.callback.CompletionCallback;
import com.norrevik.controllerorder.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SoundPlayer {
    private static final String TAG = SoundPlayer.class.getName();
    /**
     * Created lazily; ensureInstance is reached only through the synchronized getInstance.
     */
    private static SoundPlayer instance;
    private SoundPool soundPool;
    /**
     * Keyed by raw resource id, each value holding the pool sound id and its load result; a
     * resource id listed twice in soundIds collapses into one entry.
     */
    private HashMap<Integer, SoundState> loadStates = new HashMap<Integer, SoundState>();
    private boolean enabled = true;
    /**
     * Stream id from the last play call, 0 before any; stop hands it to SoundPool.stop to cut off
     * the prior clip.
     */
    private int streamId = 0;
    private int playCount = 0;
    /**
     * Cap on simultaneous streams, passed to the SoundPool in both branches of load.
     */
    private int maxStreams = 2;
    private List<Integer> soundIds = new ArrayList<>();
    /**
     * Registers clips in two groups: plain names and the same names prefixed en_, matching the
     * names VoiceAnnouncer builds from its language setting, e.g. en_seven for the digit 7 in
     * English.
     */
    public SoundPlayer() {
        //vi
        soundIds.add(R.raw.sound_03_cuckooc_clock);
        soundIds.add(R.raw.a);
        soundIds.add(R.raw.b);
        soundIds.add(R.raw.c);
        soundIds.add(R.raw.d);
        soundIds.add(R.raw.e);
        soundIds.add(R.raw.f);
        soundIds.add(R.raw.g);
        soundIds.add(R.raw.h);
        soundIds.add(R.raw.i);
        soundIds.add(R.raw.j);
        soundIds.add(R.raw.k);
        soundIds.add(R.raw.l);
        soundIds.add(R.raw.m);
        soundIds.add(R.raw.n);
        soundIds.add(R.raw.o);
        soundIds.add(R.raw.p);
        soundIds.add(R.raw.q);
        soundIds.add(R.raw.r);
        soundIds.add(R.raw.s);
        soundIds.add(R.raw.t);
        soundIds.add(R.raw.u);
        soundIds.add(R.raw.v);
        soundIds.add(R.raw.w);
        soundIds.add(R.raw.x);
        soundIds.add(R.raw.y);
        soundIds.add(R.raw.z);
        soundIds.add(R.raw.xinmoidon);
        soundIds.add(R.raw.zero);
        soundIds.add(R.raw.one);
        soundIds.add(R.raw.two);
        soundIds.add(R.raw.three);
        soundIds.add(R.raw.four);
        soundIds.add(R.raw.five);
        soundIds.add(R.raw.six);
        soundIds.add(R.raw.seven);
        soundIds.add(R.raw.eight);
        soundIds.add(R.raw.nine);
        soundIds.add(R.raw.dennhando);

        //en
        soundIds.add(R.raw.en_a);
        soundIds.add(R.raw.en_b);
        soundIds.add(R.raw.en_c);
        soundIds.add(R.raw.en_d);
        soundIds.add(R.raw.en_e);
        soundIds.add(R.raw.en_f);
        soundIds.add(R.raw.en_g);
        soundIds.add(R.raw.en_h);
        soundIds.add(R.raw.en_i);
        soundIds.add(R.raw.en_j);
        soundIds.add(R.raw.en_k);
        soundIds.add(R.raw.en_l);
        soundIds.add(R.raw.en_m);
        soundIds.add(R.raw.en_n);
        soundIds.add(R.raw.en_o);
        soundIds.add(R.raw.en_p);
        soundIds.add(R.raw.en_q);
        soundIds.add(R.raw.en_r);
        soundIds.add(R.raw.en_s);
        soundIds.add(R.raw.en_t);
        soundIds.add(R.raw.en_u);
        soundIds.add(R.raw.en_v);
        soundIds.add(R.raw.en_w);
        soundIds.add(R.raw.en_x);
        soundIds.add(R.raw.en_y);
        soundIds.add(R.raw.en_z);
        soundIds.add(R.raw.en_xinmoidon);
        soundIds.add(R.raw.en_zero);
        soundIds.add(R.raw.en_one);
        soundIds.add(R.raw.en_two);
        soundIds.add(R.raw.en_three);
        soundIds.add(R.raw.en_four);
        soundIds.add(R.raw.en_five);
        soundIds.add(R.raw.en_six);
        soundIds.add(R.raw.en_seven);
        soundIds.add(R.raw.en_eight);
        soundIds.add(R.raw.en_nine);
        soundIds.add(R.raw.en_dennhando);
    }

    public synchronized static SoundPlayer getInstance() {
        ensureInstance();
        return SoundPlayer.instance;
    }

    /**
     * Runs once per finished load: status 0 makes the sample playable, any other status leaves it
     * disabled so play skips it. The callback fires only when the finished sample's id equals the
     * largest id currently in loadStates; with pool ids 1 to n, only id n triggers onSuccess.
     */
    private void onLoadComplete(CompletionCallback callback, SoundPool soundPool, int sampleId, int status) {
        SoundState soundState = findStateBySoundId(sampleId);
        if (soundState != null) {
            soundState.setEnabled(status == 0);
        }
        if (sampleId == getMaxSoundId()) {
            callback.onSuccess();
        }
    }

    /**
     * Searches values rather than keys because the listener knows only the pool's id, not the
     * resource id; null when no state holds it.
     */
    private SoundState findStateBySoundId(int sampleId) {
        Set<Map.Entry<Integer, SoundState>> entries = loadStates.entrySet();
        for (Map.Entry<Integer, SoundState> entry : entries) {

            if (entry.getValue().getSoundId() == sampleId) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void ensureInstance() {
        if (SoundPlayer.instance == null) {
            SoundPlayer.instance = new SoundPlayer();
        }
    }

    /**
     * Largest pool id across all states; 0 when the map is empty or every id is still 0.
     */
    private int getMaxSoundId() {
        int maxSoundId = 0;
        Set<Map.Entry<Integer, SoundState>> entries = loadStates.entrySet();
        for (Map.Entry<Integer, SoundState> entry : entries) {

            if (entry.getValue().getSoundId() > maxSoundId) {
                maxSoundId = entry.getValue().getSoundId();
            }
        }
        return maxSoundId;

    }

    /**
     * Stops the current stream, then plays once at full volume on both channels, priority 1, no
     * loop, normal rate; nothing plays while the sound id is 0 or the load failed.
     */
    public void play(int resId) {
        if (isEnabled()) {
            SoundState state = loadStates.get(resId);
            stop();

            // Any exception here, including a null state for a resource id absent from loadStates,
            // ends the call without playing.
            try {
                if (state.getSoundId() > 0 && state.isEnabled()) {
                    streamId = soundPool.play(state.getSoundId(), 1, 1, 1, 0, 1f);
                    Logger.debug(TAG, "Stream id "+streamId);
                }
            } catch (Exception ex) {

            }
        }
    }


    /**
     * Throws when soundIds is empty; on API 21 and above builds the pool with media usage and
     * sonification content, otherwise uses the older constructor on the music stream.
     */
    public void load(Context context, CompletionCallback callback) {
        if (this.soundIds == null || this.soundIds.size() == 0) {
            // sneakyThrow throws by itself; the outer throw only lets the compiler see this line
            // as ending the method.
            throw sneakyThrow(new Exception("Sounds not set"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setAudioAttributes(audioAttrib).setMaxStreams(maxStreams);
            soundPool = builder.build();
        } else {
            // create a soundpool
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }
        // Registered before any load call so no completion can be missed; the lambda carries the
        // callback into onLoadComplete.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onLoadComplete(callback, soundPool, sampleId, status));
        int index = 0;
        int soundCount = this.soundIds.size();
        for (int i = 0; i < soundCount; i++) {
            // Each state starts with sound id 0 and disabled, so play ignores it until the id is
            // stored and the load reports success.
            loadStates.put(this.soundIds.get(i), new SoundState(0, false));
        }
        Set<Map.Entry<Integer, SoundState>> entries = loadStates.entrySet();
        // Loads in HashMap iteration order, not soundIds order; index passes 1, 2, 3 and so on as
        // the priority argument, and the returned pool id is stored in that entry's state.
        for (Map.Entry<Integer, SoundState> entry : entries) {
            index++;
            entry.getValue().setSoundId(soundPool.load(context, entry.getKey(), index));
        }
    }



    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Does nothing until load has created the pool.
     */
    public void stop() {
        if (soundPool != null) {
            Logger.debug(TAG, "STOP");
            soundPool.stop(streamId);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Per-resource load record: the pool sound id and whether loading finished with status 0.
     */
    private class SoundState {

        private boolean enabled;
        private int soundId;

        public SoundState(int soundId, boolean enabled) {
            this.enabled = enabled;
            this.soundId = soundId;
        }

        public int getSoundId() {
            return soundId;
        }

        public void setSoundId(int soundId) {
            this.soundId = soundId;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

    }


}
