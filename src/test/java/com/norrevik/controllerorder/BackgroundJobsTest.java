/*
 * Tests the work the app does off-screen. SocketService syncs partner sources, table names and
 * queue positions with the local server. A repeating alarm restarts the service, announces an
 * update and relaunches the app when it is hidden. Push messages can refetch remote config, and
 * the sale-log queue retries and survives a restart. Each test starts through
 * OrderScreenTest.start, which sets the app's base URL and a free till port. tearDown stops the
 * host before the server, so no screen is left calling a closed server.
 */
package com.norrevik.controllerorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norrevik.controllerorder.activities.MainActivity;
import com.norrevik.controllerorder.activities.SplashActivity;
import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.business.KeyLogBusiness;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.Partner;
import com.norrevik.controllerorder.service.MyFirebaseMessagingService;
import com.norrevik.controllerorder.service.SocketService;
import com.norrevik.controllerorder.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final StandInServer server = new StandInServer();
    private final Host host = new Host();
    private final Gson gson = new Gson();
    /**
     * Set in setUp from the App singleton, which every test here shares for the queue, preferences
     * and business objects.
     */
    private App app;

    @Before
    public void setUp() throws Exception {
        OrderScreenTest.start(server);
        app = App.getInstance();
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    /**
     * Polls the condition and advances the host 50 ms between rounds. It fails with "timed out"
     * once 10 s of wall-clock time pass, so each check waits only as long as the asynchronous work
     * needs.
     */
    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(50);
        }
    }

    /**
     * Parses SocketServiceTest.order's JSON into an Order2 and sets its status. A non-null code
     * adds order data of the form {OrderCode, Order_Type STORE}; a null code passes null, so the
     * order carries no code. For example, tableOrder(1, "A1", "PENDING") is a pending STORE order
     * with code A1.
     */
    private Order2 tableOrder(double idValue, String code, String status) {
        Order2 order = gson.fromJson(SocketServiceTest.order(idValue, String.valueOf((int) idValue), "",
                code == null ? null : "{\"OrderCode\":\"" + code + "\",\"Order_Type\":\"STORE\"}"), Order2.class);
        order.setStatus(status);
        return order;
    }

    @Test
    public void serviceStartSyncsSourcesTableInfoAndQueuePositions() {
        // P1 is already stored under an old name. The sync must take P1's name from the server
        // while keeping it active, and must add P2, which exists only on the server.
        Partner known = new Partner();
        known.setId("P1");
        known.setPartnerName("Old name");
        known.setActive(1);
        ArrayList<Partner> stored = new ArrayList<>();
        stored.add(known);
        SourceDao sources = SourceDao.getInstance(app);
        sources.saveSources(stored);
        server.addPartner("P1", "Grab");
        server.addPartner("P2", "Now");
        // Table info exists only for code A1. Orders 1 and 4 should therefore get table T5, order
        // 2 (B2) stays with an empty table name, and order 3 has no code to look up.
        server.putTableInfo("A1", "T5", "Lan", "0901");
        // KEY_POSPARENT is set before the service starts, so the sync requests run with it already
        // in the preferences.
        app.getPrefs().setString("KEY_POSPARENT", "BRAND");

        DataControlBusiness queue = app.getOrderManager();
        queue.addOrder(tableOrder(1, "A1", "PENDING"));
        queue.addOrder(tableOrder(2, "B2", "COMPLETE"));
        queue.addOrder(tableOrder(3, null, "PENDING"));
        queue.addOrder(tableOrder(4, "A1", "PENDING"));
        SocketService.start();
        host.deliver();

        // Waits on the last order (index 3) so the table-name pass has reached the end of the
        // queue before the earlier rows are checked.
        await(() -> "T5".equals(queue.getOrders().get(3).getTableName()));
        assertEquals("T5", queue.getOrders().get(0).getTableName());
        assertEquals("", queue.getOrders().get(1).getTableName());
        await(() -> sources.findSourceById("P2") != null);
        assertEquals("Grab", sources.findSourceById("P1").getDisplayName());
        assertEquals(1, sources.findSourceById("P1").getActive());

        await(() -> server.getLastProcessInfo() != null);
        JsonArray positions = JsonParser.parseString(server.getLastProcessInfo()).getAsJsonArray();
        assertEquals(3, positions.size());
        // Traced from the queue. Order 2 is COMPLETE and reports 0. The pending orders count 1, 2
        // and 3 in queue order, so the first A1 gets 1, the code-less order 3 takes 2 without
        // being reported, and the second A1 gets 3. total_process counts every order, giving 4.
        int[] expected = {1, 0, 3};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], positions.get(i).getAsJsonObject().get("index_process").getAsInt());
            assertEquals(4, positions.get(i).getAsJsonObject().get("total_process").getAsInt());
        }
        assertEquals("B2", positions.get(1).getAsJsonObject().get("foodbook_code").getAsString());
    }

    @Test
    public void alarmRelaunchesWhenHiddenRestartsTheSocketServiceAndAnnouncesAnUpdate() throws Exception {
        host.launch(SplashActivity.class, null);
        host.run(1600);
        assertTrue(host.top() instanceof MainActivity);
        ShadowApplication shadowApp = shadowOf(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Once MainActivity is up, the alarm repeats every 165 s.
        assertEquals(165 * 1000, alarm.getIntervalMs());
        // With this marker file present, the alarm is expected to broadcast UPDATE_APP_ACTION.
        // mkdirs must create the directory fresh for the assertion to hold, so the external
        // storage starts empty.
        File update = new File(Environment.getExternalStorageDirectory() + "/app/" + ActionKeys.APP_MANAGER_NAME, "updateappmanager");
        assertTrue(update.getParentFile().mkdirs() && update.createNewFile());

        // Forgets the services started during launch, so the next started service seen must come
        // from the alarm.
        shadowApp.clearStartedServices();
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity is still in front, so the alarm relaunches no activity; it only restarts
        // SocketService.
        assertNull(shadowApp.getNextStartedActivity());
        assertEquals(SocketService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        boolean announced = false;
        for (Intent sent : shadowApp.getBroadcastIntents()) announced |= AppUtils.UPDATE_APP_ACTION.equals(sent.getAction());
        assertTrue(announced);

        // A second MainActivity is built and then paused, so the app counts as hidden. The next
        // alarm then starts SplashActivity.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent relaunch = shadowApp.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void pushMessageRefetchesRemoteConfigForType1AndAlwaysRefreshes() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // a fresh remote config, as after a restart: the first fetch is never served from the cache
        Field shared = FirebaseRemoteConfig.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // Push_Type 5 causes no config fetch, so activateFetched has nothing to apply. The refresh
        // broadcast is still sent.
        service.onMessageReceived(new RemoteMessage.Builder("kitchen").addData("message", "{\"Push_Type\":5,\"Title\":\"Hi\"}").build());
        assertFalse(config.activateFetched());
        assertEquals(1, refreshes());

        // Push_Type 1 fetches remote config, which activateFetched then applies. The refresh count
        // rises to 2.
        service.onMessageReceived(new RemoteMessage.Builder("kitchen").addData("message", "{\"Push_Type\":1}").build());
        assertTrue(config.activateFetched());
        assertEquals(2, refreshes());

        // A message that is not JSON is dropped without any refresh broadcast.
        service.onMessageReceived(new RemoteMessage.Builder("kitchen").addData("message", "not json").build());
        assertEquals(2, refreshes());
    }

    /**
     * Counts every REFRESH_FOODBOOK_ACTION broadcast since the test began, so the counts checked
     * above are cumulative.
     */
    private int refreshes() {
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (ActionKeys.REFRESH_FOODBOOK_ACTION.equals(sent.getAction())) count++;
        }
        return count;
    }

    @Test
    public void saleLogsAreKeptOnFailureSurviveARestartAndGoOneAtATime() {
        // While the server fails key-log posts, nothing reaches it. Only one record stays in
        // KEYLOG_DATA, and the later sends show it is order 11; order 12, which is COMPLETE, is
        // never sent.
        server.setFailKeyLog(true);
        app.getKeyLogBusiness().addLog(tableOrder(11, "L1", "PENDING"));
        app.getKeyLogBusiness().addLog(tableOrder(12, "L2", "COMPLETE"));
        host.run(500);
        assertTrue(server.getKeyLogs().isEmpty());
        List<?> saved = gson.fromJson(app.getPrefs().getString("KEYLOG_DATA", ""), List.class);
        assertEquals(1, saved.size());

        // a restart: the queue comes back from the preferences and is sent before the new record
        KeyLogBusiness restarted = new KeyLogBusiness();
        server.setFailKeyLog(false);
        restarted.addLog(tableOrder(13, "L3", "PENDING"));
        // With posts accepted again, the server receives exactly two records. The IdValue checks
        // below show the restored 11 arrives before the new 13.
        await(() -> server.getKeyLogs().size() == 2);
        assertEquals(11.0, JsonParser.parseString(server.getKeyLogs().get(0)).getAsJsonObject().get("IdValue").getAsDouble(), 0);
        assertEquals(13.0, JsonParser.parseString(server.getKeyLogs().get(1)).getAsJsonObject().get("IdValue").getAsDouble(), 0);
        // Once both are sent, the emptied queue is saved back as "[]".
        await(() -> "[]".equals(app.getPrefs().getString("KEYLOG_DATA", "")));
    }
}
