/*
 * Holds the order-list UI tests and the helpers the other test classes import. start() points the
 * app at the local server and a free till port, and order() and manual() build Order2 values from
 * JSON as desktop and Android tills send them. launch() fills the shared queue before opening
 * MainActivity. The tests cover the tablet grid and list-with-pane layouts, complete and notify,
 * dismiss, code-checked hand-over through the barcode dialog, splitting picked quantities in the
 * pane and the phone dialog, and reopening the list from the new-order notification.
 */
package com.norrevik.controllerorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.norrevik.controllerorder.activities.*;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.fragment.*;
import com.norrevik.controllerorder.fragment.dialog.*;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.util.AppUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {
    final StandInServer server = new StandInServer();
    final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        start(server);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    /** Starts the stand-in, points the app at it and gives the till socket a free port. */
    static void start(StandInServer server) throws Exception {
        // Port 0 lets the server bind any free port. The base URL is read only afterwards, so it
        // carries the actual port.
        server.start(0);
        // Opens and closes a ServerSocket on port 0 only to learn a free port number. It is closed
        // before the app's till socket binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            App.getInstance().getPrefs().setInt("KEY_PORT", free.getLocalPort());
        }
        App.getInstance().getPrefs().setString("KEY_API_BASE_URL", server.getBaseUrl());
    }

    /** A desktop till's order; no code means no order data; lines are "name:quantity"; extra adds keys. */
    static Order2 order(int id, String tran, String code, String type, String extra, String... lines) {
        // Worked example: lines "Tea:2" and "Rice:1" give two Sale_Detail entries and quantity 3.
        // A line without a colon throws, because p[1] is missing.
        String details = "";
        int total = 0;
        for (String line : lines) {
            String[] p = line.split(":");
            details += (details.isEmpty() ? "" : ",") + "{\"Description\":\"" + p[0] + "\",\"Quantity\":" + p[1] + "}";
            total += Integer.parseInt(p[1]);
        }
        // The order data is serialized with Gson.toJson into a JSON string nested inside Sale, as
        // the till sends it. It always comes with Extra_Id_2 SRC1, which the list shows as the
        // source.
        String data = code == null ? "" : ",\"Foodbook_Order_Data\":" + new Gson().toJson("{\"OrderCode\":\"" + code + "\",\"Order_Type\":\"" + type + "\"}") + ",\"Extra_Id_2\":\"SRC1\"";
        // extra goes in as raw members between quantity and sale_manager. It must be valid JSON
        // members with no leading or trailing comma; null leaves it out.
        return new Gson().fromJson("{\"quantity\":" + total + (extra == null ? "" : "," + extra) + ",\"sale_manager\":{\"IdValue\":" + id
                + ",\"Sale\":{\"Tran_No\":\"" + tran + "\"" + data + "},\"Sale_Detail\":[" + details + "]}}", Order2.class);
    }

    /** An Android till's order as the queue saves it (manual, own type and code), Tea x3. */
    static Order2 manual(String type, String code) {
        // Sets the order's own type and code through the lower-case order_type and order_code
        // keys, with IdValue 7, Tran_No 77 and one Tea line of 3.
        return new Gson().fromJson("{\"manual\":true,\"order_type\":\"" + type + "\",\"order_code\":\"" + code + "\",\"quantity\":3,"
                + "\"sale_manager\":{\"IdValue\":7,\"Sale\":{\"Tran_No\":\"77\"},\"Sale_Detail\":[{\"Description\":\"Tea\",\"Quantity\":3}]}}", Order2.class);
    }

    /**
     * Sets the status in place and returns the same order, so it can wrap a builder call.
     */
    static Order2 completed(Order2 order) {
        order.setStatus("COMPLETE");
        return order;
    }

    /**
     * Orders are added to the shared queue before MainActivity launches, so the list shows them
     * from its first layout. The 200 ms run lets the rows bind before they are read.
     */
    static OrderFragment launch(Host host, Order2... orders) {
        for (Order2 o : orders) App.getInstance().getOrderManager().addOrder(o);
        host.launch(MainActivity.class, null);
        host.run(200);
        return top(host, OrderFragment.class, 0);
    }

    /**
     * Polls like BackgroundJobsTest.await, with 100 ms host steps and an 8 s wall-clock limit.
     */
    static void until(Host host, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(100);
        }
    }

    /** The item view at position of the RecyclerView id under root. */
    static View line(View root, int id, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // run the host before reading rows.
        return ((RecyclerView) root.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(OrderFragment list, int position) {
        return line(list.getView(), R.id.listRecyle, position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The top activity's fragment at index (-1: the last added). */
    static <T> T top(Host host, Class<T> type, int index) {
        List<Fragment> fragments = ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments();
        return type.cast(fragments.get(index < 0 ? fragments.size() - 1 : index));
    }

    /**
     * Wraps one barcode with the given raw value as the Detections that the scan dialog's
     * receiveDetections takes.
     */
    static Detector.Detections<Barcode> scanned(String code) {
        Barcode barcode = new Barcode();
        barcode.rawValue = code;
        SparseArray<Barcode> found = new SparseArray<>();
        found.put(0, barcode);
        return new Detector.Detections<>(found, new Frame.Metadata(), true);
    }

    static List<Order2> queue() {
        return App.getInstance().getOrderManager().getOrders();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void tabletGridTogglesToListWithPaneAndReloadsOnBroadcast() {
        // On a 1280dp-wide screen the list is a 4-column grid. The first row shows transaction 15
        // with quantity 2, code A1 with type PICK, and source SRC1. The DINEIN row shows table T1
        // and payment method ATM.
        OrderFragment list = launch(host, order(1001, "15", "A1", "PICK", null, "Tea:2"),
                order(1002, "16", "B2", "DINEIN", "\"tableInfo\":{\"table_name\":\"T1\",\"PaymentInfo\":{\"Payment_Method\":\"ATM\"}}", "Rice:1"));
        RecyclerView orders = list.getView().findViewById(R.id.listRecyle);
        assertEquals(4, ((GridLayoutManager) orders.getLayoutManager()).getSpanCount());
        assertEquals("#15 - (2)", text(row(list, 0), R.id.id_order));
        assertEquals("A1 - PICK", text(row(list, 0), R.id.oder_type));
        assertEquals("Source: SRC1", text(row(list, 0), R.id.source));
        assertEquals("#16 - T1 (1)", text(row(list, 1), R.id.id_order));
        assertEquals("Processing… - ATM", text(row(list, 1), R.id.status_deli));

        // The filter button switches to a linear list with a detail pane. The pane shows the first
        // order (#15) until another row is clicked.
        list.getView().findViewById(R.id.filter).performClick();
        host.run(200);
        assertFalse(orders.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("#15", text(list.getChildFragmentManager().findFragmentById(R.id.frameitem).getView(), R.id.code_item));
        row(list, 1).performClick();
        host.run(200);
        Fragment pane = list.getChildFragmentManager().findFragmentById(R.id.frameitem);
        assertTrue(pane instanceof OrderDetailFragment);
        assertEquals("B2", text(pane.getView(), R.id.code_order));

        // An order added behind the list appears only after the load-data broadcast, at position
        // 2.
        App.getInstance().getOrderManager().addOrder(order(1003, "17", null, null, null, "Tea:1"));
        AppUtils.sendLoadDataBroadcast(host.top());
        host.run(200);
        assertEquals("#17 - (1)", text(row(list, 2), R.id.id_order));
        // Toggling back restores the grid and hides the pane.
        list.getView().findViewById(R.id.filter).performClick();
        assertTrue(orders.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(View.GONE, list.getView().findViewById(R.id.frameitem).getVisibility());
    }

    @Test
    public void completeQueuesSaleRecordAndSendsWaitPickup() {
        Order2 pick = order(1001, "15", "A1", "PICK", null, "Tea:2");
        OrderFragment list = launch(host, pick);
        // With the server refusing, Complete still sets the status to COMPLETE locally. It then
        // shows the WAIT_PICKUP error toast, prints nothing and leaves the dismiss button visible.
        server.setRefuseConfirm(true);
        row(list, 0).findViewById(R.id.btn_complete).performClick();
        assertEquals("COMPLETE", pick.getStatus());
        until(host, () -> ShadowToast.shownToastCount() == 1);
        assertEquals("Order A1 cannot be set to WAIT_PICKUP", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pick.getPrintCount());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_dismiss).getVisibility());

        server.setRefuseConfirm(false);
        // Retrying through the notification button with the server accepting brings the print
        // count to 1. The server records WAIT_PICKUP for A1, and one sale record with Tran_No 15
        // is posted.
        row(list, 0).findViewById(R.id.notification).performClick();
        until(host, () -> pick.getPrintCount() == 1);
        assertEquals("Notification sent", ShadowToast.getTextOfLatestToast());
        assertEquals("WAIT_PICKUP", server.getStatus("A1"));
        until(host, () -> server.getKeyLogs().size() == 1);
        assertTrue(server.getKeyLogs().get(0).contains("\"Tran_No\":\"15\""));
    }

    @Test
    public void dismissFinishesDineInAtOnceAndPickupOnlyAfterTheServerAccepts() {
        Order2 pick = completed(order(1001, "15", "A1", "PICK", null, "Tea:2"));
        Order2 dine = completed(order(1002, "16", "B2", "DINEIN", null, "Rice:1"));
        OrderFragment list = launch(host, pick, dine);
        // The DINEIN order leaves the queue at once and sends no status.
        row(list, 1).findViewById(R.id.btn_dismiss).performClick();
        assertFalse(queue().contains(dine));
        assertNull(server.getStatus("B2"));

        // The PICK order leaves only after the server has recorded COMPLETED for A1.
        row(list, 0).findViewById(R.id.btn_dismiss).performClick();
        until(host, () -> !queue().contains(pick));
        assertEquals("COMPLETED", server.getStatus("A1"));
        // Waits until the removal reaches the adapter before counting its items.
        host.run(700);
        assertEquals(0, ((RecyclerView) list.getView().findViewById(R.id.listRecyle)).getAdapter().getItemCount());
    }

    @Test
    public void handOverFinishesOnlyWithTheOrdersCode() {
        App.getInstance().getPrefs().putBoolean("KEYNONCHECKDELI", false);
        Order2 pick = completed(order(1001, "15", "A1", "PICK", null, "Tea:2"));
        OrderFragment list = launch(host, pick);
        // A completed PICK order hides its dismiss button, so with KEYNONCHECKDELI off it can only
        // be finished through hand-over.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btn_dismiss).getVisibility());
        row(list, 0).findViewById(R.id.btn_delivery).performClick();
        host.run(200);
        BarcodeScanDialog scanner = top(host, BarcodeScanDialog.class, -1);
        View scan = scanner.getDialog().getWindow().getDecorView();
        // The camera is asked for as the preview comes up; granted, the preview starts.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SurfaceView preview = scan.findViewById(R.id.surfaceView);
        // Calls surfaceCreated on each registered callback by hand. That triggers the camera
        // permission request checked next.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(preview.getHolder());
        ShadowActivity.PermissionsRequest ask = shadowOf(host.top()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        host.top().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A non-null preview size shows the CameraSource was started once the permission was
        // granted.
        assertNotNull(((CameraSource) ReflectionHelpers.getField(scanner, "cameraSource")).getPreviewSize());

        // An empty code and a wrong code both toast the mismatch and keep the order in the queue.
        for (String wrong : new String[]{"", "A2"}) {
            ((EditText) scan.findViewById(R.id.content)).setText(wrong);
            scan.findViewById(R.id.btn_ok).performClick();
            assertEquals("The code does not match this order", ShadowToast.getTextOfLatestToast());
            assertTrue(queue().contains(pick));
        }
        // A scanned code that matches finishes the order once, whatever frames follow.
        scanner.receiveDetections(scanned("A1"));
        scanner.receiveDetections(scanned("A1")); // the next frame
        // Only one progress dialog exists, although two frames matched.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
        until(host, () -> !queue().contains(pick));
        assertEquals("COMPLETED", server.getStatus("A1"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void paneSplitsPickedQuantitiesAndDropsTheEmptiedOrder() {
        // The order has Tea 2 and Rice 1, so its quantity is 3.
        Order2 pick = order(1001, "15", "A1", "PICK", null, "Tea:2", "Rice:1");
        OrderFragment list = launch(host, pick);
        list.getView().findViewById(R.id.filter).performClick();
        host.run(200);
        View pane = list.getChildFragmentManager().findFragmentById(R.id.frameitem).getView();
        View tea = line(pane, R.id.listRecyle, 0);
        tea.performClick();
        tea.findViewById(R.id.sub_item).performClick();
        // After the line click and its sub_item click, nothing is picked, so the split button is
        // hidden.
        assertEquals(View.GONE, pane.findViewById(R.id.btn_splip).getVisibility());
        for (int i = 0; i < 3; i++) tea.performClick();
        // Three more clicks bring the button to Done (2), which is Tea's full quantity.
        assertEquals("Done (2)", text(pane, R.id.btn_splip));
        // Splitting leaves only Rice, with quantity 1, in the original. The picked Tea moves into
        // a new COMPLETE order at queue index 1, keeping its quantity of 2.
        pane.findViewById(R.id.btn_splip).performClick();
        assertEquals("Rice,", pick.getDetailDescriptions());
        assertEquals(1, pick.getQuantity());
        Order2 split = queue().get(1);
        assertEquals("COMPLETE", split.getStatus());
        assertEquals("Tea,", split.getDetailDescriptions());
        assertEquals(2.0, split.getBill().getSaleDetails().get(0).getQuantity(), 0);

        host.run(200);
        // Splitting the only remaining line empties the original, which is dropped. Index 0 then
        // holds a Rice order, and the list shows 2 orders.
        line(pane, R.id.listRecyle, 0).performClick();
        pane.findViewById(R.id.btn_splip).performClick();
        assertFalse(queue().contains(pick));
        assertEquals("Rice,", queue().get(0).getDetailDescriptions());
        host.run(200);
        assertEquals(2, ((RecyclerView) list.getView().findViewById(R.id.listRecyle)).getAdapter().getItemCount());
    }

    @Test
    public void phoneDialogSplitOfAnAndroidTillOrderKeepsItsTypeAndCode() {
        Order2 manual = manual("PICK", "X1");
        OrderFragment list = launch(host, manual);
        // Without the wide qualifier there is no pane, so clicking a row opens OrderDetailDialog
        // instead.
        assertEquals(View.GONE, list.getView().findViewById(R.id.frameitem).getVisibility());
        row(list, 0).performClick();
        host.run(200);
        View dialog = top(host, OrderDetailDialog.class, -1).getDialog().getWindow().getDecorView();
        assertEquals("#77 - (3)", text(dialog, R.id.title));
        // One click picks 1 Tea. Splitting leaves the manual order with 2 and adds a COMPLETE
        // order with 1 that keeps type PICK and code X1.
        line(dialog, R.id.recycleOrderDetail, 0).performClick();
        assertEquals("Done (1)", text(dialog, R.id.btn_splip));
        dialog.findViewById(R.id.btn_splip).performClick();
        host.run(200);
        assertEquals(2, manual.getQuantity());
        assertEquals(2.0, manual.getBill().getSaleDetails().get(0).getQuantity(), 0);
        assertEquals("#77 - (1)", text(row(list, 1), R.id.id_order));
        assertEquals("X1 - PICK", text(row(list, 1), R.id.oder_type));
        assertEquals("COMPLETE", queue().get(1).getStatus());
    }

    @Test
    public void newOrderNotificationBringsTheOrderListUp() {
        // Adding the order posts notification id 10. Launching its saved content intent through
        // NotificationActivity ends on MainActivity, listing that order.
        App.getInstance().getOrderManager().addOrder(order(1001, "15", "A1", "PICK", null, "Tea:2"));
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        host.launch(NotificationActivity.class, shadowOf(shadowOf(manager).getNotification(10).contentIntent).getSavedIntent());
        host.run(200);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("#15 - (2)", text(row(top(host, OrderFragment.class, 0), 0), R.id.id_order));
    }
}
