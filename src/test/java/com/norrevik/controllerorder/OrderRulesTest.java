/*
 * Tests Order2's type, code and label rules, and how each kind of order is finished from the list:
 * dismiss, hand-over by a typed code, and the toasts shown when the server refuses or is
 * unreachable. Builders and list helpers come from OrderScreenTest. Every test gets a freshly
 * started local server and a free till port.
 */
package com.norrevik.controllerorder;

import static com.norrevik.controllerorder.OrderScreenTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.fragment.OrderFragment;
import com.norrevik.controllerorder.fragment.dialog.BarcodeScanDialog;
import com.norrevik.controllerorder.model.Order2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    private final StandInServer server = new StandInServer();
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        start(server);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    @Test
    public void typeCodeAndLabelRules() {
        // An order with data takes its code and type from that data, except that DINEIN is
        // reported as TA.
        for (String type : new String[]{"STORE", "DELI", "PICK", "TAKEAWAY", "DINEIN"}) {
            Order2 o = order(1, "15", "A1", type, null);
            assertFalse(o.isNoTable());
            assertEquals(type.equals("DINEIN") ? "TA" : type, o.getOrderType());
            assertEquals("A1", o.getOrderCode());
        }
        // Without order data, the order has no table and its code is empty. Its type falls back to
        // the sale's tranId, here OTS.
        Order2 noData = order(1, "15", null, null, null);
        assertTrue(noData.isNoTable());
        assertEquals("", noData.getOrderCode());
        noData.getBill().getSale().tranId = "OTS";
        assertEquals("OTS", noData.getOrderType());
        Order2 counter = order(1, "15", "A1", "PICK", null);
        // With this extraId2, the order counts as having no table and reports type TA, even though
        // its data says PICK.
        counter.getBill().getSale().extraId2 = "10000134";
        assertTrue(counter.isNoTable());
        assertEquals("TA", counter.getOrderType());

        // Manual orders keep their own type and code. A manual PICK order with an empty code has
        // no table.
        Order2 takeaway = manual("TAKEAWAY", "T9");
        assertFalse(takeaway.isNoTable());
        assertTrue(takeaway.isTakeaway() && !takeaway.isPickup());
        assertEquals("T9", takeaway.getOrderCode());
        assertTrue(manual("PICK", "").isNoTable());

        String table = "\"tableInfo\":{\"table_name\":\"A1\"}";
        // A label is the tag number with the table name in brackets. Without table info it is the
        // tag alone. With this extraId2 and no tag, it is the table name alone.
        assertEquals("5 (A1)", order(1, "15", "C", "PICK", "\"tag_number\":5," + table).getDisplayLabel());
        assertEquals("5", order(1, "15", "C", "PICK", "\"tag_number\":5").getDisplayLabel());
        Order2 tagless = order(1, "15", "C", "PICK", table);
        tagless.getBill().getSale().extraId2 = "10000216";
        assertEquals("A1", tagless.getDisplayLabel());
    }

    @Test
    public void finishBranches() {
        App.getInstance().getPrefs().putBoolean("KEYNONCHECKDELI", false);
        Order2 takeaway = completed(manual("TAKEAWAY", "T9"));
        Order2 counter = completed(order(1002, "16", null, null, null, "Rice:1"));
        Order2 deli = completed(order(1003, "17", "D1", "DELI", null, "Tea:2"));
        Order2 store = completed(order(1004, "18", "S1", "STORE", null, "Rice:1"));
        OrderFragment list = launch(host, takeaway, counter, deli, store);
        // Row 1 is the code-less counter order. Dismissing it removes it at once, without waiting
        // for the server.
        row(list, 1).findViewById(R.id.btn_dismiss).performClick();
        assertFalse(queue().contains(counter));
        host.run(200);
        // With the counter order gone, row 1 is the DELI order. Handing it over with its own code
        // D1 removes it, and no status reaches the server.
        handOver(row(list, 1), "D1");
        assertFalse(queue().contains(deli));
        assertNull(server.getStatus("D1"));

        host.run(200);
        // With confirmations refused, handing over the STORE order only toasts "Order S1" and
        // keeps it in the queue. Dismissing the takeaway order then shows the COMPLETED refusal.
        server.setRefuseConfirm(true);
        handOver(row(list, 1), "S1");
        until(host, () -> ShadowToast.shownToastCount() == 1);
        assertEquals("Order S1", ShadowToast.getTextOfLatestToast());
        assertTrue(queue().contains(store));
        row(list, 0).findViewById(R.id.btn_dismiss).performClick();
        until(host, () -> ShadowToast.shownToastCount() == 2);
        assertEquals("Order T9 cannot be set to COMPLETED", ShadowToast.getTextOfLatestToast());
        assertTrue(queue().contains(takeaway));
        // Once the server is stopped, dismissing shows the network-error toast and the takeaway
        // order stays in the queue.
        server.stop();
        row(list, 0).findViewById(R.id.btn_dismiss).performClick();
        until(host, () -> ShadowToast.shownToastCount() == 3);
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(queue().contains(takeaway));
    }

    /**
     * Opens the scan dialog from the row's delivery button, types the code into its field and
     * confirms. This tests code matching without the camera preview.
     */
    private void handOver(View row, String code) {
        row.findViewById(R.id.btn_delivery).performClick();
        host.run(200);
        View scan = top(host, BarcodeScanDialog.class, -1).getDialog().getWindow().getDecorView();
        ((EditText) scan.findViewById(R.id.content)).setText(code);
        scan.findViewById(R.id.btn_ok).performClick();
    }
}
