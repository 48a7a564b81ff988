/*
 * Tests for the partner sources that SourceDao keeps in DM_SOURCE, and for how the order manager
 * filters incoming orders by ticked source. A resync must keep existing ticks and add new sources
 * unticked, and binding a settings row must not change or report the source it showed before. The
 * database helper is a shared static, so tearDown empties the table and reloads the order
 * manager's active sources before the next test.
 */
package com.norrevik.controllerorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.norrevik.controllerorder.adapter2.ApplyViewHolder;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.data.DatabaseHelper;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.Partner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private final SourceDao sources = SourceDao.getInstance(App.getInstance());
    private final DataControlBusiness queue = App.getInstance().getOrderManager();

    @After
    public void tearDown() {
        // The DB helper is a static: leave no sources for the next test.
        DatabaseHelper.getInstance(App.getInstance()).getWritableDb().delete("DM_SOURCE", null, null);
        // Reloading stops the order manager from keeping a filter built from rows that were just
        // deleted.
        queue.reloadActiveSources();
    }

    /** As the order server's getPartners lists them: no ACTIVE flag. */
    private static ArrayList<Partner> partners(String... idNames) {
        ArrayList<Partner> list = new ArrayList<>();
        // The arguments are read as id and name pairs; for example, ("GRAB", "Grab", "BE", "Be")
        // gives two partners, and an odd count throws at idNames[i + 1].
        for (int i = 0; i < idNames.length; i += 2) {
            list.add(new Gson().fromJson("{\"Id\":\"" + idNames[i] + "\",\"Partner_Name\":\"" + idNames[i + 1] + "\"}", Partner.class));
        }
        return list;
    }

    static Order2 order(int idValue, String source) {
        // Builds a minimal order whose Source_Fb_Id is the given source and whose Tran_No repeats
        // the id.
        return new Gson().fromJson("{\"sale_manager\":{\"IdValue\":" + idValue + ",\"Source_Fb_Id\":\"" + source
                + "\",\"Sale\":{\"Tran_No\":\"" + idValue + "\"}}}", Order2.class);
    }

    private void tick(String id) {
        // The id must already be saved, because the stored row is read, set active and written
        // back.
        Partner source = sources.findSourceById(id);
        source.setActive(1);
        sources.updateSource(source);
    }

    @Test
    public void resyncKeepsTheTickAndNewSourcesComeUnticked() {
        sources.saveSources(partners("GRAB", "Grab", "BAEMIN", "Baemin"));
        tick("GRAB");
        // This second sync renames GRAB and adds BE, while BAEMIN stays in the table, so there are
        // three rows in total.
        sources.saveSources(partners("GRAB", "Grab Food", "BE", "Be"));

        assertEquals(3, sources.getAllSources().size());
        assertEquals(1, sources.getActiveSources().size());
        assertEquals("Grab Food", sources.getActiveSources().get(0).getDisplayName());
        assertEquals(0, sources.findSourceById("BE").getActive());
    }

    @Test
    public void aSourceRowBoundAgainLeavesTheEarlierSourceAsItWas() {
        ArrayList<Partner> list = partners("GRAB", "Grab", "BE", "Be");
        list.get(0).setActive(1);
        ArrayList<Partner> reported = new ArrayList<>();
        // reported collects every partner the row passes to its callback.
        ApplyViewHolder row = ApplyViewHolder.create(App.getInstance(), LayoutInflater.from(App.getInstance()), reported::add);
        row.bind(list.get(0));
        // Binding the row to a new source must not change the first partner or report a change.
        row.bind(list.get(1)); // as a search puts another source in the row
        assertEquals(1, list.get(0).getActive());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void ordersPassWithNoTickedSourceOrNoSourceCode() {
        sources.saveSources(partners("GRAB", "Grab", "BE", "Be"));
        // With nothing ticked, no source filter applies and the GRAB order passes.
        queue.reloadActiveSources();
        queue.addOrder(order(4001, "GRAB"));
        assertEquals(1, queue.getOrders().size());

        tick("BE");
        queue.reloadActiveSources();
        // Once BE is ticked, an order with an empty source code still passes but the GRAB one is
        // dropped, leaving 4001 and 4002.
        queue.addOrder(order(4002, ""));
        queue.addOrder(order(4003, "GRAB"));
        assertEquals(2, queue.getOrders().size());
        assertTrue(queue.getOrders().stream().noneMatch(o -> o.getIdValue() == 4003));
    }
}
