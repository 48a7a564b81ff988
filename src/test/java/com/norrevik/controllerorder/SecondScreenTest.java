/*
 * Robolectric tests for the board that the app shows on an external display. Each test sets prefs,
 * overlay permission and displays first, then launches the app from SplashActivity and waits for
 * RemoteVideoService. Orders go into the shared order manager, and
 * SocketService.requestCustomerConfirm() prompts the board to refresh. The tests then read the
 * latest shown dialog's lists, title, colours and background, and the clips recorded by the
 * ShadowSoundPool. Clips count as played only after clipsLoaded() has marked them loaded.
 */
package com.norrevik.controllerorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.controllerorder.activities.SplashActivity;
import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.dualscreen.RemoteVideoPresentation;
import com.norrevik.controllerorder.dualscreen.RemoteVideoService;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {
    /**
     * JUnit creates a new test object for each test, so every test gets its own server and host.
     */
    private final StandInServer server = new StandInServer();
    private final Host host = new Host();
    /**
     * The prefs come from the App singleton, so values set here are the ones the board reads.
     */
    private final PrefsHelper prefs = App.getInstance().getPrefs();

    @Before
    public void setUp() throws Exception {
        // Each test depends on the server being started through OrderScreenTest's helper before
        // anything is launched.
        OrderScreenTest.start(server);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    static Order2 order(String json) {
        // Parsing goes through the app's own Gson, so orders are built with the same field mapping
        // the app uses.
        return App.getInstance().getGson().fromJson(json, Order2.class);
    }

    /** A till's order: the bill under "sale_manager", its order data as a JSON string. */
    static Order2 tillOrder(int id, String tranNo, String code, String type, String extra) {
        // For example, tillOrder(1001, "15", "A12", "STORE", "") gives sale_manager IdValue 1001
        // and Tran_No "15", plus a Foodbook_Order_Data string holding OrderCode A12 and Order_Type
        // STORE. The extra text is spliced in right after the opening brace, so when it is not
        // empty it must end with a comma.
        return order("{" + extra + "\"sale_manager\":{\"IdValue\":" + id + ",\"Sale\":{\"Tran_No\":\"" + tranNo
                + "\",\"Foodbook_Order_Data\":\"{\\\"OrderCode\\\":\\\"" + code + "\\\",\\\"Order_Type\\\":\\\""
                + type + "\\\"}\"},\"Sale_Detail\":[{\"Description\":\"Tea\"}]}}");
    }

    /** The clips load as the system would report them: every one the player asked for, loaded. */
    static ShadowSoundPool clipsLoaded() {
        Object player = App.getInstance().getSoundPlayer();
        // The private fields soundPool and soundIds are read by name through reflection, so
        // renaming them in the player breaks this helper.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
        for (int resId : (List<Integer>) ReflectionHelpers.getField(player, "soundIds")) {
            // Each requested id is reported as loaded successfully, in the way the system's load
            // callback would report it.
            pool.notifyResourceLoaded(resId, true);
        }
        return pool;
    }

    private void runUntil(BooleanSupplier condition) {
        // Runs at most 150 rounds of host.run(100) and stops early once the condition holds. The
        // final assert fails the test if the condition is still false after the last round.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) host.run(100);
        assertTrue(condition.getAsBoolean());
    }

    private static int textColor(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers must pass a visible position.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getCurrentTextColor();
    }

    @Test
    public void secondScreenListsTheQueuedOrdersAtOnce() throws Exception {
        prefs.setString("KEY_TITLE_CONFIG", "Order up");
        DataControlBusiness queue = App.getInstance().getOrderManager();
        // Queues three PICK orders with ids 3000 to 3002 and codes D0 to D2 before the app starts,
        // so no requestCustomerConfirm is needed.
        for (int i = 0; i < 3; i++) queue.addOrder(tillOrder(3000 + i, "" + i, "D" + i, "PICK", ""));
        // Marking the first order COMPLETE splits the three orders into 2 preparing and 1 serving.
        queue.getOrders().get(0).status = "COMPLETE";
        ShadowSettings.setCanDrawOverlays(true);
        ShadowDisplayManager.addDisplay("w960dp-h540dp", 2);
        // Two displays are added so that a board can be shown on each of them.
        ShadowDisplayManager.addDisplay("w960dp-h540dp", 2); // two screens: a board on each
        host.launch(SplashActivity.class, null);
        runUntil(() -> host.service(RemoteVideoService.class) != null);
        Dialog board = ShadowDialog.getLatestDialog();
        runUntil(() -> ((RecyclerView) board.findViewById(R.id.recyclePerparing)).getAdapter().getItemCount() == 2);
        assertEquals(1, ((RecyclerView) board.findViewById(R.id.recycleServing)).getAdapter().getItemCount());
        assertEquals("Order up", ((TextView) board.findViewById(R.id.welcome)).getText().toString());
        List<Dialog> boards = ShadowDialog.getShownDialogs();
        // Both boards are shown, one dialog for each display.
        assertEquals(2, boards.size());
        // A second start while the service runs must leave exactly two of the listed dialogs
        // showing.
        RemoteVideoService.start(App.getInstance()); // started again: new boards in their place
        host.run(100);
        assertEquals(2, boards.stream().filter(Dialog::isShowing).count());
        RemoteVideoService.stop(App.getInstance());
        host.run(100);
        // Stopping the service must dismiss every board.
        assertEquals(0, boards.stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void secondScreenShowsTheOrdersAndCallsTheServingOnes() throws Exception {
        prefs.setString("KEY_TITLE_CONFIG", "Order up");
        // Red title, green serving text and blue preparing text; each is checked later against the
        // Color constant.
        prefs.setString("KEY_COLOR_TITLE", "#FF0000");
        prefs.setString("KEY_COLOR_CONTENT_SER", "#00FF00");
        prefs.setString("KEY_COLOR_CONTENT_PER", "#0000FF");
        ShadowSettings.setCanDrawOverlays(true);
        ShadowDisplayManager.addDisplay("w960dp-h540dp", 2); // an external display, flagged for presentations
        host.launch(SplashActivity.class, null);
        runUntil(() -> host.service(RemoteVideoService.class) != null);
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof RemoteVideoPresentation && board.isShowing());
        ShadowSoundPool sounds = clipsLoaded();
        RecyclerView serving = board.findViewById(R.id.recycleServing);
        RecyclerView preparing = board.findViewById(R.id.recyclePerparing);
        View root = board.findViewById(R.id.root_screen);

        DataControlBusiness queue = App.getInstance().getOrderManager();
        queue.addOrder(tillOrder(1001, "15", "A12", "STORE", ""));
        queue.addOrder(tillOrder(1002, "16", "B7", "PICK", ""));
        // Fifteen more orders make 17 preparing, more than fit on the board at once.
        for (int i = 0; i < 15; i++) queue.addOrder(tillOrder(2000 + i, "" + i, "C" + i, "PICK", ""));
        SocketService.requestCustomerConfirm();
        // The test also waits for laid-out children, because the visibility checks below need
        // views that exist.
        runUntil(() -> preparing.getAdapter().getItemCount() == 17 && preparing.getChildCount() > 0);
        assertEquals(0, serving.getAdapter().getItemCount());
        TextView title = board.findViewById(R.id.welcome);
        assertEquals("Order up", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(Color.BLUE, textColor(preparing, 16));
        // A last visible position of 16 and a first visible position above 0 show that the list
        // has scrolled to its final order.
        assertEquals(16, ((LinearLayoutManager) preparing.getLayoutManager()).findLastVisibleItemPosition());
        assertTrue(((LinearLayoutManager) preparing.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // Width 48 belongs to the default background bitmap, before any image path has been set.
        assertEquals(48, ((BitmapDrawable) root.getBackground()).getBitmap().getWidth()); // the bg drawable
        // No order is serving yet, so the call clip must not have played.
        assertFalse(sounds.wasResourcePlayed(R.raw.xinmoidon));

        queue.getOrders().get(0).status = "COMPLETE";
        File image = File.createTempFile("second-screen", ".png");
        // A 7×5 PNG is written to disk; its width later shows that the board has switched to this
        // image.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", image);
        prefs.setString("KEY_IMAGE_DISPLAY", image.getAbsolutePath());
        SocketService.requestCustomerConfirm();
        runUntil(() -> serving.getAdapter().getItemCount() == 1);
        assertTrue(sounds.wasResourcePlayed(R.raw.xinmoidon));
        // B7 is completed while A12 is still being called.
        queue.getOrders().get(1).status = "COMPLETE"; // B7, while A12 is being called
        SocketService.requestCustomerConfirm();
        // The test waits both for two serving rows and for the 7-pixel-wide background.
        runUntil(() -> serving.getChildCount() == 2 && ((BitmapDrawable) root.getBackground()).getBitmap().getWidth() == 7);
        assertEquals("A12", ((TextView) serving.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals(Color.GREEN, textColor(serving, 0));
        // The colour prefs must keep the values set at the start.
        assertEquals("#00FF00", prefs.getString("KEY_COLOR_CONTENT_SER", ""));
        assertEquals("#0000FF", prefs.getString("KEY_COLOR_CONTENT_PER", ""));
        // Waits for the closing clip and for the voice announcer to go quiet before checking which
        // clips played.
        runUntil(() -> sounds.wasResourcePlayed(R.raw.dennhando) && !App.getInstance().getVoiceAnnouncer().isSpeaking());
        // Calling A12 plays the clips a, one and two; clip b has not played yet, since B7 has not
        // been called.
        for (int clip : new int[]{R.raw.a, R.raw.one, R.raw.two}) assertTrue(sounds.wasResourcePlayed(clip));
        assertFalse(sounds.wasResourcePlayed(R.raw.b));
        Order2 done = queue.getOrders().get(0);
        done.status = "FINISHORDER"; // finished: it leaves the queue, as the dismiss button does
        // Removing the finished order leaves only B7 serving, and its call plays clip seven.
        queue.removeOrder(done);
        SocketService.requestCustomerConfirm();
        runUntil(() -> serving.getAdapter().getItemCount() == 1 && sounds.wasResourcePlayed(R.raw.seven));

        // The STOP_SERVICE broadcast only hides the root view; the dialog is dismissed only by
        // stopping the service.
        AppUtils.sendBroadcastWithValue(App.getInstance(), ActionKeys.LOAD_VIDEO_DUAL_SCREEN_ACTION, "STOP_SERVICE");
        host.run(100);
        assertEquals(View.GONE, root.getVisibility());
        RemoteVideoService.stop(App.getInstance());
        host.run(100);
        assertFalse(board.isShowing());
    }
}
