/*
 * Drives the app's till socket end to end under Robolectric. setUp points the app at a
 * StandInServer and a free port, starts SocketService and lets Host deliver it. Each test then
 * opens plain TCP clients that send "[start]...[end]" frames, and checks the JSON replies, the
 * queue in DataControlBusiness, a notification and the screen data pushed to a display. The first
 * frame on a connection, such as POS or POS_ANDROID, picks how the app reads and answers later
 * ones. Socket threads run in real time, but the main looper moves only when Host runs it, so
 * every wait pumps Host.
 */
package com.norrevik.controllerorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.model.ClientConnection;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.Partner;
import com.norrevik.controllerorder.service.SocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {
    private final StandInServer server = new StandInServer();
    private final Host host = new Host();
    /**
     * Every client socket is kept here so that tearDown closes them even when a test fails part
     * way.
     */
    private final ArrayList<Socket> sockets = new ArrayList<>();
    private DataControlBusiness queue;

    /**
     * Builds a desktop-till order body: tag_number 7 around a sale_manager with IdValue,
     * Source_Fb_Id, Sale.Tran_No and one Tea line. idValue prints as a double, so 1001 gives
     * "IdValue":1001.0. tranNo and source are pasted in unescaped and must hold no quotes.
     */
    static String order(double idValue, String tranNo, String source, String orderJson) {
        // Gson turns orderJson into a quoted, escaped JSON string, so Foodbook_Order_Data carries
        // text, not a nested object. A null orderJson leaves the key out.
        String data = orderJson == null ? "" : ",\"Foodbook_Order_Data\":" + new com.google.gson.Gson().toJson(orderJson);
        return "{\"tag_number\":7,\"sale_manager\":{\"IdValue\":" + idValue + ",\"Source_Fb_Id\":\"" + source
                + "\",\"Sale\":{\"Tran_No\":\"" + tranNo + "\"" + data + "},\"Sale_Detail\":[{\"Description\":\"Tea\",\"Quantity\":2}]}}";
    }

    @Before
    public void setUp() throws Exception {
        // The order matters here. The server runs, and its URL and the port are stored, before
        // SocketService.start, so the service reads them. deliver then gives the started service
        // its create and start calls; without them nothing listens.
        server.start(0);
        App.getInstance().getPrefs().setString("KEY_API_BASE_URL", server.getBaseUrl());
        App.getInstance().getPrefs().setInt("KEY_PORT", freePort());
        queue = App.getInstance().getOrderManager();
        SocketService.start();
        host.deliver();
    }

    @After
    public void tearDown() throws IOException {
        for (Socket socket : sockets) socket.close();
        // A copy is walked so the loop does not depend on whether shutdown takes the connection
        // out of getClients.
        for (ClientConnection connection : new ArrayList<>(queue.getClients())) connection.reader.shutdown();
        host.stop();
        server.stop();
    }

    /**
     * The probe socket is closed before returning, so the port stays free only as long as nothing
     * else takes it meanwhile.
     */
    private static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** A client of the app's socket that collects what the app writes back. */
    private class Client {
        final Socket socket;
        /**
         * The reader thread fills this buffer while the test thread reads and trims it.
         * StringBuffer's synchronized methods keep each call whole.
         */
        final StringBuffer received = new StringBuffer();

        Client(int port) throws IOException {
            Socket connected = null;
            // Retries for up to 5 s, pumping Host for 50 ms between attempts, in case the service
            // binds its port only after more main-looper work. Past the deadline, the last
            // IOException is thrown.
            long end = System.currentTimeMillis() + 5000;
            while (connected == null) {
                try {
                    connected = new Socket("127.0.0.1", port);
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) throw e;
                    host.run(50);
                }
            }
            socket = connected;
            sockets.add(socket);
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    InputStream in = socket.getInputStream();
                    int n;
                    while ((n = in.read(buffer)) > 0) received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            });
            // A daemon thread cannot keep the JVM alive while it is blocked in read.
            reader.setDaemon(true);
            reader.start();
        }

        Client send(String text) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return this;
        }

        /** Waits for a reply and takes it, with its framing, out of what was received. */
        JsonObject reply() {
            // A framed reply is complete at "}[end]" and an unframed one at its first "}". An
            // unframed reply is therefore only read whole when it is a flat object.
            await(() -> received.indexOf(received.indexOf("[start]") >= 0 ? "}[end]" : "}") >= 0);
            String text = received.toString();
            int start = text.indexOf('{');
            // startsWith at start-7 tells whether "[start]" sits just before the "{"; a negative
            // offset gives false. For "[start]{"Code":200}[end]", start is 7 and the "}" of
            // "}[end]" is at 18, so end is 19. The delete below then reaches 24, dropping the
            // trailing "[end]" too.
            int end = text.indexOf(text.startsWith("[start]", start - 7) ? "}[end]" : "}", start) + 1;
            received.delete(0, text.startsWith("[end]", end) ? end + 5 : end);
            return JsonParser.parseString(text.substring(start, end)).getAsJsonObject();
        }
    }

    private Client client() throws IOException {
        return new Client(App.getInstance().getPrefs().getInt("KEY_PORT", 1212));
    }

    /**
     * Polls for up to 10 s, running Host for 50 ms between checks so that main-looper work and
     * lifecycle deliveries keep going. A timeout fails the test.
     */
    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(50);
        }
    }

    @Test
    public void desktopTillOrderIsQueuedAnsweredAndNotified() throws Exception {
        Client till = client().send("[start]POS[end]");
        till.send("[start]" + order(1001, "15", "", "{\"OrderCode\":\"A1\",\"Order_Type\":\"PICK\"}") + "[end]");

        JsonObject reply = till.reply();
        // The reply echoes the order's IdValue as Id_Value, and its Tran_No, with Code 200.
        assertEquals(200, reply.get("Code").getAsInt());
        assertEquals(1001.0, reply.get("Id_Value").getAsDouble(), 0);
        assertEquals("15", reply.get("Tran_No").getAsString());
        // The queue is filled off the test thread, so the count is awaited rather than asserted at
        // once.
        await(() -> queue.getOrders().size() == 1);
        assertEquals("A1", queue.getOrders().get(0).getOrderCode());
        assertEquals("PICK", queue.getOrders().get(0).getOrderType());
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(10));

        // the same IdValue again is a repeat; another IdValue is a new order
        till.send("[start]" + order(1001, "15", "", null) + "[end]");
        // A repeat is still answered with Code 200; only the queue leaves it out.
        assertEquals(200, till.reply().get("Code").getAsInt());
        till.send("[start]" + order(1002, "16", "", null) + "[end]");
        till.reply();
        await(() -> queue.getOrders().size() == 2);
        // Extra time for any late addition, so a count still at 2 shows the repeat was dropped
        // rather than not yet added.
        host.run(300);
        assertEquals(2, queue.getOrders().size());
    }

    @Test
    public void androidTillOrdersAreConvertedAndBothQueued() throws Exception {
        Client till = client().send("[start]POS_ANDROID[end]");
        // The Android till's own format: lower-case keys, tran_id, a number, and sale_detail lines
        // named by item_name.
        String first = "{\"tran_id\":\"TX0012345\",\"order_type\":\"DELI\",\"order_code\":\"FB9\",\"number\":4,"
                + "\"sale_detail\":[{\"item_name\":\"Rice\",\"quantity\":2},{\"item_name\":\"Tea\",\"quantity\":1}]}";
        till.send("[start]" + first + "[end]");
        JsonObject reply = till.reply();
        assertEquals(200, reply.get("Code").getAsInt());
        assertEquals("TX0012345", reply.get("TranId").getAsString());
        till.send("[start]{\"tran_id\":\"TX0012346\",\"order_type\":\"PICK\",\"order_code\":\"FB10\"}[end]");
        till.reply();
        await(() -> queue.getOrders().size() == 2);

        Order2 converted = queue.getOrders().get(0);
        assertEquals("DELI", converted.getOrderType());
        assertEquals("FB9", converted.getOrderCode());
        assertEquals("12345", converted.getTranNo());
        // Quantity 3 is the sum of the two lines: 2 Rice and 1 Tea.
        assertEquals(3, converted.getQuantity());
        assertEquals(2, converted.getBill().getSaleDetails().size());
        assertEquals("Rice", converted.getBill().getSaleDetails().get(0).getDescription());
        assertEquals("4", converted.getDisplayLabel());
    }

    @Test
    public void badJsonIsAnsweredWithCode203FramedOnlyForAndroidTills() throws Exception {
        // Both frames go in one write, so the service must split them; "not json" is the body that
        // fails to parse.
        Client desktop = client().send("[start]POS[end][start]not json[end]");
        await(() -> desktop.received.length() > 0);
        assertFalse(desktop.received.toString().startsWith("[start]"));
        JsonObject reply = desktop.reply();
        assertEquals(203, reply.get("Code").getAsInt());
        assertTrue(reply.has("message"));

        // This frame is cut off inside the JSON, so it does not parse either.
        Client android = client().send("[start]POS_ANDROID[end]").send("[start]{\"tran_id\":[end]");
        await(() -> android.received.length() > 0);
        assertTrue(android.received.toString().startsWith("[start]"));
        assertEquals(203, android.reply().get("Code").getAsInt());
        assertEquals(0, queue.getOrders().size());
    }

    @Test
    public void customerDisplayGetsScreenDataOnAskingAndOnEveryNewOrder() throws Exception {
        Client display = client().send("[start]CUSTOMER_CF[end]");
        host.run(200);
        // This frame from the display is answered with screen data while the queue is still empty.
        display.send("[start]100[end]");
        JsonObject screen = display.reply();
        assertEquals(0, screen.getAsJsonArray("data_preparing").size());
        assertEquals("Welcome", screen.getAsJsonObject("config_facing").get("title_config").getAsString());

        // An order on another connection makes the app push fresh screen data to the display
        // unasked.
        client().send("[start]POS[end]").send("[start]" + order(2001, "21", "", null) + "[end]");
        await(() -> display.received.indexOf("}[end]") >= 0);
        screen = display.reply();
        assertEquals(1, screen.getAsJsonArray("data_preparing").size());
        assertEquals("21", screen.getAsJsonArray("data_preparing").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void framesSplitAcrossPacketsAndJoinedInOneAreBothRead() throws Exception {
        String body = order(3001, "31", "", null);
        // The first 40 characters of the order travel with the POS frame, so this frame is cut
        // mid-JSON.
        Client till = client().send("[start]POS[end][start]" + body.substring(0, 40));
        // Lets the service read the partial frame before the rest arrives in a separate write.
        host.run(300);
        till.send(body.substring(40) + "[end]");
        assertEquals(3001.0, till.reply().get("Id_Value").getAsDouble(), 0);
        await(() -> queue.getOrders().size() == 1);
    }

    @Test
    public void portChangeRebindsTheServer() throws Exception {
        for (int i = 0; i < 3; i++) client().send("[start]1[end]");
        host.run(200);
        int newPort = freePort();
        App.getInstance().getPrefs().setInt("KEY_PORT", newPort);
        // deliver passes on any service start or stop that the reload requested.
        SocketService.reloadService();
        host.deliver();
        Client till = client().send("[start]POS[end][start]" + order(4001, "41", "", null) + "[end]");
        assertEquals(200, till.reply().get("Code").getAsInt());
    }

    @Test
    public void addOrderDropsRepeatsAndOrdersFromInactiveSources() {
        Partner active = new Partner();
        active.setId("SRC1");
        active.setActive(1);
        Partner inactive = new Partner();
        inactive.setId("SRC2");
        ArrayList<Partner> sources = new ArrayList<>();
        sources.add(active);
        sources.add(inactive);
        SourceDao.getInstance(App.getInstance()).saveSources(sources);
        // Sources are stored through the singleton SourceDao, so the queue must reload them to see
        // the saved ones.
        queue.reloadActiveSources();

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Trace: IdValue 1 from SRC1 is kept. 2 from inactive SRC2 is dropped. 1 again is a repeat
        // and dropped, though its Tran_No differs. 4 names SRC2, but Extra_Id_2 SRC1 lets it in. 5
        // has no source and is kept. That gives [1, 4, 5].
        queue.addOrder(gson.fromJson(order(1, "1", "SRC1", null), Order2.class));
        queue.addOrder(gson.fromJson(order(2, "2", "SRC2", null), Order2.class));
        queue.addOrder(gson.fromJson(order(1, "3", "SRC1", null), Order2.class));
        // Extra_Id_2 wins over Source_Fb_Id
        queue.addOrder(gson.fromJson(order(4, "4", "SRC2", null).replace("\"Tran_No\"", "\"Extra_Id_2\":\"SRC1\",\"Tran_No\""), Order2.class));
        queue.addOrder(gson.fromJson(order(5, "5", "", null), Order2.class));

        ArrayList<String> tranNos = new ArrayList<>();
        for (Order2 queued : queue.getOrders()) tranNos.add(queued.getTranNo());
        assertEquals("[1, 4, 5]", tranNos.toString());
        // the source table outlives the test (SourceDao is a singleton): leave every source allowed
        active.setActive(0);
        SourceDao.getInstance(App.getInstance()).updateSource(active);
    }
}
