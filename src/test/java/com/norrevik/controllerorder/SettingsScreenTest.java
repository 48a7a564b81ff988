/*
 * UI tests of the settings screen, reached as staff reach it: MainActivity's settings button opens
 * CateActivity, and its ViewPager tabs are 0 for connection, 1 for display and 2 for the client
 * list. setUp starts the local HTTP server on any port, picks a free port for the app's socket
 * server, and stores both in prefs before anything is launched. The helper pushed() drains the
 * queued service starts and reports whether any of them carried KEY_DATA "CUSTOMER_CF", which is
 * how a test sees a setting sent to the displays. until() polls for up to five seconds of
 * wall-clock time.
 */
package com.norrevik.controllerorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.norrevik.controllerorder.activities.BaseActivity;
import com.norrevik.controllerorder.activities.CateActivity;
import com.norrevik.controllerorder.activities.MainActivity;
import com.norrevik.controllerorder.activities.SplashActivity;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.data.DatabaseHelper;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.dualscreen.RemoteVideoService;
import com.norrevik.controllerorder.fragment.dialog.SourceDialog;
import com.norrevik.controllerorder.orderdisplay.SettingConfigFragment;
import com.norrevik.controllerorder.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final StandInServer server = new StandInServer();
    private final Host host = new Host();
    private final PrefsHelper prefs = App.getInstance().getPrefs();
    /**
     * The socket-server port stored in prefs, which later checks compare against.
     */
    private int port;
    /**
     * Set by start() and reused, so each test launches the app at most once.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        // Opening and closing a socket on port 0 yields a port that was unused at that moment.
        port = freePort();
        prefs.setString("KEY_API_BASE_URL", server.getBaseUrl());
        prefs.setInt("KEY_PORT", port);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
        // The database helper is a static, so saved sources would otherwise leak into later tests.
        DatabaseHelper.getInstance(App.getInstance()).getWritableDb().delete("DM_SOURCE", null, null);
    }

    private static int freePort() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    private static boolean listening(int port) {
        // A successful TCP connect is taken to mean something is listening on the port.
        try (Socket till = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Drains the started services; true when SocketService was asked to push to the displays. */
    private boolean pushed() {
        boolean found = false;
        // Every queued start is consumed, and the |= keeps the loop going after a match, so the
        // next call sees only newer starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            found |= "CUSTOMER_CF".equals(i.getStringExtra("KEY_DATA"));
        }
        return found;
    }

    private void until(BooleanSupplier condition) {
        // Gives a 5000 ms wall-clock deadline, calling host.run(50) each round.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) host.run(50);
        assertTrue(condition.getAsBoolean());
    }

    private void start() {
        host.launch(SplashActivity.class, null);
        until(() -> host.top() instanceof MainActivity);
        main = host.top();
    }

    /** As staff do: the app started, the order list's settings button, then the tab. */
    private Activity openSettings(int tab) {
        // The app is started only on the first call, and later calls reuse main.
        if (main == null) start();
        click(main, R.id.btn_setting);
        host.run(200);
        assertTrue(host.top() instanceof CateActivity);
        ((ViewPager) host.top().findViewById(R.id.pager)).setCurrentItem(tab);
        host.run(200);
        return host.top();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void storedAndPushed(String key, String value) {
        // Because pushed() drains the queue, a test should call this once per action.
        assertEquals(value, prefs.getString(key, null));
        assertTrue(pushed());
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectionTabSavesPortParentAndSwitchesAndAsksForOverlay() throws Exception {
        Activity tab = openSettings(0);
        // The shown IP may contain only digits and dots, and the version text starts with the
        // version label followed by ": 1.0".
        assertTrue(text(tab, R.id.ipcalback).matches("[\\d.]+") && text(tab, R.id.version).startsWith(tab.getString(R.string.version) + ": 1.0"));
        int[] ids = {R.id.check_non_valid, R.id.allway_bright, R.id.is_tagnumber, R.id.is_topping};
        String[] keys = {"KEYNONCHECKDELI", "KEYALWAYBRIGH", "KEY_TAG_NUMBER", "KEYTOPPING"};
        for (int i = 0; i < ids.length; i++) {
            CheckBox box = tab.findViewById(ids[i]);
            boolean before = box.isChecked();
            box.performClick();
            // The stored flag must be the opposite of the old state. The fallback is the old
            // state, so a key that was never written fails the assert.
            assertEquals(keys[i], !before, prefs.getBoolean(keys[i], before));
        }

        // Dual screen without overlay permission: the dialog, whose OK opens the system settings.
        click(tab, R.id.check_dual_screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent settings = shadowOf(tab).getNextStartedActivityForResult().intent;
        // OK opens the system overlay-permission screen for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Back still without permission: asked again, stored off.
        shadowOf(tab).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // The fallback of true means the assert passes only if false was actually stored.
        assertFalse(prefs.getBoolean("CHECK_DUAL_SCREEN", true));
        // Granted as the system would: the second screen starts; off stops it.
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the result arrives, so the screen sees it when the OK
        // result is delivered.
        shadowOf(tab).receiveResult(settings, Activity.RESULT_OK, null);
        until(() -> host.service(RemoteVideoService.class) != null);
        assertTrue(prefs.getBoolean("CHECK_DUAL_SCREEN", false));
        click(tab, R.id.check_dual_screen);
        host.run(100);
        // Unticking dual screen must stop the service and store false.
        assertNull(host.service(RemoteVideoService.class));
        assertFalse(prefs.getBoolean("CHECK_DUAL_SCREEN", true));

        // A port that is no number saves nothing; the error shows and the screen stays for a fix.
        type(tab, R.id.port, "12a");
        type(tab, R.id.pos_parent, "brand1");
        click(tab, R.id.btn_save);
        // Because "12a" is rejected, the screen stays open, and even the valid parent is not
        // stored.
        assertFalse(tab.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertEquals(port, prefs.getInt("KEY_PORT", 0));
        assertEquals("", prefs.getString("KEY_POSPARENT", ""));

        // A new port: stored, the socket server moves there; the parent is upper-cased.
        int newPort = freePort();
        type(tab, R.id.port, String.valueOf(newPort));
        type(tab, R.id.pos_parent, "brand1");
        click(tab, R.id.btn_save);
        assertEquals(newPort, prefs.getInt("KEY_PORT", 0));
        // The port is saved as typed, and the parent is stored upper-cased, so brand1 becomes
        // BRAND1.
        assertEquals("BRAND1", prefs.getString("KEY_POSPARENT", ""));
        // The socket server must be listening on the new port and no longer on the old one.
        until(() -> listening(newPort) && !listening(port));
    }

    @Test
    public void sourcesDialogListsSyncedSourcesFiltersAndSavesTicks() throws Exception {
        server.addPartner("GRAB", "Grab Food");
        server.addPartner("GHN", "Giao Hàng Nhanh");
        // The three partners are served by the local server, and the app syncs them into
        // DM_SOURCE.
        server.addPartner("NOW", "Now Đồ Ăn");
        Activity activity = openSettings(0);
        // Waits until all three synced rows are stored before opening the dialog.
        until(() -> SourceDao.getInstance(activity).getAllSources().size() == 3);
        click(activity, R.id.check_source);
        host.run(200);
        // The SourceDialog is found by the tag SettingConfigFragment's class name.
        Dialog dialog = ((SourceDialog) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(SettingConfigFragment.class.getName())).getDialog();
        RecyclerView list = dialog.findViewById(R.id.list_source);
        assertEquals(3, list.getAdapter().getItemCount());

        // Accents and case are ignored, and an edited search widens again.
        String[][] searches = {{"đo", "1"}, {"g", "2"}, {"gr", "1"}, {"g", "2"}, {"HANG", "1"}};
        for (String[] search : searches) {
            ((EditText) dialog.findViewById(R.id.search)).setText(search[0]);
            // The test also waits for the child count to match, so the row read next is a laid-out
            // view.
            until(() -> list.getAdapter().getItemCount() == Integer.parseInt(search[1]) && list.getChildCount() == list.getAdapter().getItemCount());
        }
        CheckBox row = list.getChildAt(0).findViewById(R.id.name);
        assertEquals("Giao Hàng Nhanh", row.getText().toString());
        row.performClick();
        // Ticking the checkbox is saved to the source row straight away.
        assertEquals(1, SourceDao.getInstance(activity).findSourceById("GHN").getActive());

        // Closing the dialog shows the ticked source's name on the tab.
        dialog.findViewById(R.id.btn_icon1).performClick();
        host.run(200);
        assertEquals("Giao Hàng Nhanh", text(activity, R.id.source));
        DataControlBusiness queue = App.getInstance().getOrderManager();
        queue.addOrder(SettingsRulesTest.order(3001, "GRAB"));
        queue.addOrder(SettingsRulesTest.order(3002, "GHN"));
        assertEquals(1, queue.getOrders().size());
        // Only the GHN order passes the filter; the id is compared with zero tolerance.
        assertEquals(3002, queue.getOrders().get(0).getIdValue(), 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command runs: the picked image is decoded for real
    public void displayTabStoresEachSettingAndPushesIt() throws Exception {
        Activity tab = openSettings(1);
        // Drains the service starts made while launching, so later pushed() checks see only this
        // tab's actions.
        pushed();
        // The tab titles are readable on the bar, the selected one told apart.
        ColorStateList titles = ((TabLayout) tab.findViewById(R.id.tabLayout)).getTabTextColors();
        int bar = tab.getColor(R.color.colorPrimary), selected = titles.getColorForState(new int[]{android.R.attr.state_selected}, 0);
        // Both title colours need a contrast ratio above 4 against colorPrimary, and the selected
        // colour must differ from the default one.
        assertTrue(ColorUtils.calculateContrast(selected, bar) > 4 && ColorUtils.calculateContrast(titles.getDefaultColor(), bar) > 4 && selected != titles.getDefaultColor());
        click(tab, R.id.img_color_title);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1)).setText("#FF112233");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen colour is shown and stored in lower case.
        assertEquals("#ff112233", text(tab, R.id.edt_text_title_color));
        storedAndPushed("KEY_COLOR_TITLE", "#ff112233");

        type(tab, R.id.edt_title_cofig, "Xin chào");
        click(tab, R.id.save_title);
        storedAndPushed("KEY_TITLE_CONFIG", "Xin chào");
        click(tab, R.id.voice_en);
        storedAndPushed("KEY_VOICE_CHOICE", "en");
        click(tab, R.id.radio175);
        storedAndPushed("KEY_TEXT_SIZE", "1.75");
        // Repeat time: empty or not a whole number stores 30.
        String[][] repeats = {{"45", "45"}, {"", "30"}, {"12", "12"}, {"1.5", "30"}};
        for (String[] repeat : repeats) {
            type(tab, R.id.time_repeat, repeat[0]);
            click(tab, R.id.save_time);
            // The assert message is the typed input, so a failure names the case.
            assertEquals(repeat[0], Integer.parseInt(repeat[1]), prefs.getInt("KEYREPEAT", 0));
            assertTrue(pushed());
        }

        // The background image: gallery pick, upload as "file", path stored and shown.
        click(tab, R.id.image_thumnail);
        ShadowActivity.IntentForResult pick = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery pick is started with request code 1.
        assertEquals(1, pick.requestCode);
        File image = new File(tab.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8×8 PNG is written to the cache directory to serve as the gallery result.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(tab).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Polls with real sleeps and main-looper idles, for up to 100×50 ms, until a path is
        // stored.
        for (int i = 0; i < 100 && prefs.getString("KEY_IMAGE_DISPLAY", "").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String path = prefs.getString("KEY_IMAGE_DISPLAY", "");
        // The stored path is the server's uploads URL, and exactly one file reaches the upload
        // directory.
        assertTrue(path.startsWith(server.getBaseUrl() + "uploads/"));
        assertEquals(1, server.getUploadDir().toFile().list().length);
        // The thumbnail's controller must reference the uploaded URL.
        assertTrue(((SimpleDraweeView) tab.findViewById(R.id.image_thumnail)).getController().toString().contains(path));
        storedAndPushed("KEY_IMAGE_DISPLAY", path);
        // A square crop is uploaded square, scaled to fit the display.
        File square = new File(tab.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((BaseActivity) tab).getAvatarChanger().onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("image-path", square.getPath()));
        until(() -> !prefs.getString("KEY_IMAGE_DISPLAY", "").equals(path));
        // The uploaded file is found by the last path segment of the newly stored URL.
        Bitmap uploaded = BitmapFactory.decodeFile(server.getUploadDir().resolve(Uri.parse(prefs.getString("KEY_IMAGE_DISPLAY", "")).getLastPathSegment()).toString());
        // The 500×500 square is uploaded scaled to 1080×1080.
        assertEquals(1080, uploaded.getWidth());
        assertEquals(1080, uploaded.getHeight());

        click(tab, R.id.rs_defaul);
        // Reset restores Welcome, a repeat of 30 and the vi voice, clears the image, and pushes
        // the change.
        assertEquals("Welcome", prefs.getString("KEY_TITLE_CONFIG", ""));
        assertEquals(30, prefs.getInt("KEYREPEAT", 0));
        assertEquals("vi", prefs.getString("KEY_VOICE_CHOICE", ""));
        storedAndPushed("KEY_IMAGE_DISPLAY", "");
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void connectionTabListsTheConnectedClients() throws Exception {
        start();
        try (Socket till = new Socket("127.0.0.1", port)) {
            // The till sends its name framed between [start] and [end] on a raw socket.
            till.getOutputStream().write("[start]POS[end]".getBytes("UTF-8"));
            until(() -> App.getInstance().getOrderManager().getClients().stream().anyMatch(c -> "POS".equals(c.address)));
            // The tab is opened inside the try block, so the till is still connected when the list
            // is read.
            RecyclerView list = openSettings(2).findViewById(R.id.recycleConnection);
            assertEquals(1, list.getChildCount());
            TextView address = list.getChildAt(0).findViewById(R.id.ip_type), status = list.getChildAt(0).findViewById(R.id.status);
            // The row shows the peer's IP, the name POS and the status Connect.
            assertEquals("127.0.0.1 POS Connect", address.getText() + " " + status.getText());
        }
    }
}
