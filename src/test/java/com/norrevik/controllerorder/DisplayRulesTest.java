/*
 * Tests two parts of the customer display. buildDisplayData splits the shared queue into preparing
 * and serving rows and carries the colour settings. VoiceAnnouncer plays an opening clip, one clip
 * per character and a closing clip, each after a fixed delay. Orders come from SecondScreenTest's
 * builders, and clipsLoaded provides the shadow SoundPool whose played clips are checked while the
 * main looper is advanced by exact durations.
 */
package com.norrevik.controllerorder;

import static com.norrevik.controllerorder.SecondScreenTest.clipsLoaded;
import static com.norrevik.controllerorder.SecondScreenTest.order;
import static com.norrevik.controllerorder.SecondScreenTest.tillOrder;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.business.VoiceAnnouncer;
import com.norrevik.controllerorder.model.DisplayConfig;
import com.norrevik.controllerorder.model.ScreenData;
import com.norrevik.controllerorder.model.ServingItem;
import com.norrevik.controllerorder.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DisplayRulesTest {
    private final PrefsHelper prefs = App.getInstance().getPrefs();

    /**
     * Renders each item as id/type/subFood joined by spaces, e.g. "A1/STORE/" for a row with empty
     * sub-food, so a whole list compares as one string.
     */
    private static String rows(List<ServingItem> items) {
        return items.stream().map(i -> i.getId() + "/" + i.getType() + "/" + i.getSubFood()).collect(Collectors.joining(" "));
    }

    @Test
    public void buildDisplayDataSortsPendingIntoPreparingAndLabelsByTagNumberSetting() {
        DataControlBusiness queue = App.getInstance().getOrderManager();
        queue.getOrders().addAll(Arrays.asList(
                tillOrder(1, "11", "A1", "STORE", "\"tag_number\":5,"),
                tillOrder(2, "12", "B2", "PICK", "\"tag_number\":6,\"status\":\"COMPLETE\",\"marked\":true,"),
                order("{\"tag_number\":7,\"status\":\"COMPLETE\",\"sale_manager\":{\"IdValue\":3,\"Sale\":{\"Tran_No\":\"15\"}}}"),
                order("{\"tag_number\":8,\"sale_manager\":{\"IdValue\":4,\"Sale\":{\"Tran_No\":\"16\"}}}")));
        prefs.setString("KEY_COLOR_CONTENT_SER", "#00FF00");
        prefs.setString("KEY_COLOR_CONTENT_PER", "#0000FF");

        // Pending orders 1 and 4 go to preparing and completed orders 2 and 3 to serving. A row is
        // labelled by its order code and type when the order has one; otherwise it is labelled by
        // Tran_No with type TA. Order 2's sub-food reads "Tea,".
        ScreenData data = queue.buildDisplayData();
        assertEquals("A1/STORE/ 16/TA/", rows(data.getPreparingData()));
        assertEquals("B2/PICK/Tea, 15/TA/", rows(data.getServingData()));
        DisplayConfig config = data.getConfig();
        assertEquals("#00FF00", config.getContentColorServing());
        assertEquals("#0000FF", config.getContentColorPreparing());

        // With KEY_TAG_NUMBER on, every row is labelled by its tag_number instead, e.g. 5 for A1
        // and 8 for transaction 16. Type and sub-food stay the same.
        prefs.putBoolean("KEY_TAG_NUMBER", true);
        data = queue.buildDisplayData();
        assertEquals("5/STORE/ 8/TA/", rows(data.getPreparingData()));
        assertEquals("6/PICK/Tea, 7/TA/", rows(data.getServingData()));
    }

    /** Runs the main looper ms - 1, checks the clip has not sounded yet, then 1 ms more and checks it has. */
    private static void after(ShadowSoundPool sounds, long ms, int clip) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 1));
        assertFalse(sounds.wasResourcePlayed(clip));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(sounds.wasResourcePlayed(clip));
    }

    @Test
    public void announcerQueuesOpeningEachCharacterAndClosingClipWithTheVoicesDelays() {
        ShadowSoundPool sounds = clipsLoaded();
        VoiceAnnouncer announcer = App.getInstance().getVoiceAnnouncer();
        // An empty list starts nothing, so the announcer is not speaking afterwards.
        announcer.speakText(App.getInstance(), new ArrayList<>());
        assertFalse(announcer.isSpeaking());

        // The opening clip plays at once. Then A plays after 1300 ms, 1 after 900 more, 7 after
        // 1600, and the closing clip after another 1600. Speaking ends 1200 ms after the closing
        // clip.
        announcer.speakText(App.getInstance(), new ArrayList<>(Arrays.asList(new ServingItem("A1", "TA"), new ServingItem("7", "TA"))));
        assertTrue(sounds.wasResourcePlayed(R.raw.xinmoidon));
        after(sounds, 1300, R.raw.a);
        after(sounds, 900, R.raw.one);
        after(sounds, 1600, R.raw.seven);
        after(sounds, 1600, R.raw.dennhando);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1199));
        assertTrue(announcer.isSpeaking());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(announcer.isSpeaking());

        // The English voice uses the en_ clips and its own gaps: 1300 ms to B, 1300 to 7 and 1600
        // to the closing clip. Speaking ends 2500 ms later.
        prefs.setString("KEY_VOICE_CHOICE", "en");
        announcer.speakText(App.getInstance(), new ArrayList<>(Arrays.asList(new ServingItem("B7", "TA"))));
        assertTrue(sounds.wasResourcePlayed(R.raw.en_xinmoidon));
        after(sounds, 1300, R.raw.en_b);
        after(sounds, 1300, R.raw.en_seven);
        after(sounds, 1600, R.raw.en_dennhando);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
        assertTrue(announcer.isSpeaking());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(announcer.isSpeaking());
        // getRawId maps a character to its clip for the current voice, here en_zero for "0". It
        // returns 0 for a character with no clip.
        assertEquals(R.raw.en_zero, announcer.getRawId("0"));
        assertEquals(0, announcer.getRawId("#"));
    }
}
