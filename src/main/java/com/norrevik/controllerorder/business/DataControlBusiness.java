/*
 * Keeps the in-memory order queue and a source whitelist, stores the queue as JSON in prefs, and
 * talks to the order API. addOrder, insertOrderAfter, removeOrder and removeCompletedOrders change
 * the list and then save it. addOrder, pushCompleted and pushNotification also restart a 3-second
 * delayed task that sends each table order's queue position to the server. buildDisplayData turns
 * the list and the display prefs into ScreenData and broadcasts it. The constructor reads prefs
 * through App.getInstance(), so the App must already have built them.
 */
package com.norrevik.controllerorder.business;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrevik.controllerorder.app.ActionKeys;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.model.ClientConnection;
import com.norrevik.controllerorder.model.CustomerInfo;
import com.norrevik.controllerorder.model.DisplayConfig;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.Partner;
import com.norrevik.controllerorder.model.ProcessInfo;
import com.norrevik.controllerorder.model.ScreenData;
import com.norrevik.controllerorder.model.ServingItem;
import com.norrevik.controllerorder.network.ApiCall;
import com.norrevik.controllerorder.network.ApiException;
import com.norrevik.controllerorder.network.ApiService;
import com.norrevik.controllerorder.model2.StringResponse;
import com.norrevik.controllerorder.util.AmountComparator;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataControlBusiness {
    private long refreshDelayMs = 1000 * 55;
    /**
     * Re-sorted with AmountComparator.byAmount after each add, insert and load; getOrders returns
     * this same list object.
     */
    private ArrayList<Order2> orders = new ArrayList<>();
    /**
     * Filled from SourceDao; while it is empty, isSourceAllowed lets every order through.
     */
    private ArrayList<Partner> activeSources = new ArrayList<>();
    private ArrayList<ClientConnection> clients = new ArrayList<>();
    private Handler handler = new Handler();
    private Context context;
    /**
     * A single shared Runnable, so removeCallbacks in scheduleRefresh can cancel a pending push
     * before posting it again.
     */
    private Runnable refreshTask = () -> {
        onRefreshTask();
    };
    private PrefsHelper prefs;

    public DataControlBusiness(Context context) {
        this.prefs = App.getInstance().getPrefs();
        this.context = context;
        // Saved orders are loaded without any source check, so they stay whatever the current
        // sources are.
        loadOrders();
        reloadActiveSources();
    }

    public ArrayList<ClientConnection> getClients() {
        return clients;
    }

    public ArrayList<Order2> getOrders() {
        return orders;
    }

    /**
     * The bill's IdValue is the duplicate key: an order whose IdValue equals one already queued is
     * silently dropped, as is one whose type code is not allowed. An accepted order gets the current time
     * as its key, then the queue is sorted, saved and schedules an index push, followed by a
     * new-order notification.
     */
    public void addOrder(Order2 order) {
        for (Order2 item : this.orders) {
            if (item.getIdValue() == order.getIdValue()) {
                return;
            }
        }

        boolean isAllowed = isSourceAllowed(order.getOrderTypeCode());

        if (!isAllowed)
            return;

        order.setOrderKey(System.currentTimeMillis());
        this.orders.add(order);

        // Sorting after the append means the new order's place comes from the comparator, not from
        // its arrival.
        Collections.sort(this.orders, AmountComparator.byAmount);
        saveOrders();
        // Every accepted order restarts the 3 s timer, so orders added less than 3 s apart lead to
        // one index push after the last of them.
        scheduleRefresh();
        Logger.debug("DataControlBussiness", "Data size " + this.orders.size());

        new NewOrderNotifier(this.context).notifyNewOrder();
    }

    /**
     * A null list is ignored. Every order whose order code equals the foodbook code is updated, not just
     * the first; a null foodbook code throws.
     */
    public void applyStatusUpdates(ArrayList<CustomerInfo> listData) {
        if (listData != null) {
            for (CustomerInfo customerInfo : listData) {
                for (Order2 order : orders) {
                    if (customerInfo.getFoodbookCode().equals(order.getOrderCode())) {
                        order.setTableInfo(customerInfo);
                    }
                }
            }
        }
    }

    /**
     * If after is not in the list, newOne is not added, but the list is still sorted and saved.
     * When it is added, the sort then decides its final place, so it stays right after after only
     * if the comparator puts it there.
     */
    public void insertOrderAfter(Order2 after, Order2 newOne) {
        int index = orders.indexOf(after);

        if (index >= 0 && index < orders.size()) {
            orders.add(index + 1, newOne);
        }

        Collections.sort(orders, AmountComparator.byAmount);
        saveOrders();
    }

    public void removeOrder(Order2 order) {
        // Removal goes by Order2.equals; unlike addOrder, no index push is scheduled here.
        orders.remove(order);
        saveOrders();
    }

    /**
     * An order with an empty order code never reaches the server: onResponse gets a local response with
     * data "1" at once, and no refresh is scheduled. Otherwise COMPLETED is sent; null listeners
     * are tolerated only for the server's reply.
     */
    public void pushCompleted(Order2 order, ApiCall.ResponseListener<StringResponse> onResponse, ApiCall.ErrorListener onError) {
        if (TextUtils.isEmpty(order.getOrderCode())) {
            StringResponse fakeResponse = new StringResponse();
            fakeResponse.setData("1");
            onResponse.onResponse(fakeResponse);
            return;
        }

        Logger.debug("DataControlBussiness", "Push completed " + order.getOrderCode());
        ApiService provider = App.getInstance().getApiService();
        ApiCall<StringResponse> call = new ApiCall<>();
        call.enqueue(provider.confirmOnlineOrder("YOUR_API_TOKEN", order.getOrderCode(), "COMPLETED"), response -> {
            logPushCompletedResponse(onResponse, response);

        }, error -> {
            logPushCompletedError(onError, error);
        });

        // The refresh is scheduled right after the call is enqueued, not after the reply, so the
        // index push runs 3 s later whether or not the server has answered.
        scheduleRefresh();
    }

    /**
     * Works like pushCompleted but sends status WAIT_PICKUP, and both listeners must be non-null,
     * since its helpers call them without a check.
     */
    public void pushNotification(Order2 order, ApiCall.ResponseListener<StringResponse> onResponse, ApiCall.ErrorListener onError) {
        if (TextUtils.isEmpty(order.getOrderCode())) {
            StringResponse fakeResponse = new StringResponse();
            fakeResponse.setData("1");
            onResponse.onResponse(fakeResponse);
            return;
        }
        ApiService provider = App.getInstance().getApiService();
        Logger.debug("DataControlBussiness", "Push pushNotification " + order.getOrderCode());
        ApiCall<StringResponse> call = new ApiCall<>();
        call.enqueue(provider.confirmOnlineOrder("YOUR_API_TOKEN", order.getOrderCode(), "WAIT_PICKUP"), response -> {
            logPushNotificationResponse(onResponse, response);

        }, error -> {
            logPushNotificationError(onError, error);
        });

        scheduleRefresh();
    }

    /**
     * Serializes the whole list with the app's Gson under KEYORDERDATA; any exception is caught
     * and dropped, so nothing is reported when saving fails.
     */
    public void saveOrders() {
        try {
            String text = App.getInstance().getGson().toJson(orders);

            prefs.setString("KEYORDERDATA", text);

        } catch (Exception ex) {

        }
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 3000);
    }

    /**
     * index counts the pending orders seen so far, no-table ones included, even though those are
     * then skipped. For [pending table A, pending no-table B, non-pending table C, pending table
     * D], A gets 1, C gets 0 and D gets 3, and every record has a total of 4, the full list size.
     */
    private void pushIndexUpdates() {
        ArrayList<ProcessInfo> data = new ArrayList<>();

        int index = 0;

        for (int i = 0; i < orders.size(); i++) {
            Order2 item = orders.get(i);

            if (item.isPending())
                index++;

            if (item.isNoTable())
                continue;

            ProcessInfo process = new ProcessInfo();

            process.setFoodbookCode(item.getOrderCode());

            if (item.isPending()) {
                process.setIndexProcess(index);
            } else {
                process.setIndexProcess(0);
            }

            process.setTotalProcess(orders.size());

            data.add(process);
        }

        // Nothing is sent when the list is empty or holds only no-table orders.
        if (data.size() == 0)
            return;

        ApiService provider = App.getInstance().getApiService();
        ApiCall<StringResponse> call = new ApiCall<>();
        // All records go to the server as one JSON string argument.
        String processInfo = App.getInstance().getGson().toJson(data);
        call.enqueue(provider.updateOrderIndex("YOUR_API_TOKEN", processInfo), response -> {
            logIndexResponse(response);

        }, error -> {
            logIndexError(error);
        });
    }

    /**
     * Replaces the list. An empty result lets every order type through, via isSourceAllowed.
     */
    public void reloadActiveSources() {
        SourceDao sourceDao = SourceDao.getInstance(App.getInstance());

        activeSources.clear();
        activeSources.addAll(sourceDao.getActiveSources());
    }

    private void loadOrders() {
        // An empty default means nothing was saved, and the list is left empty.
        String text = prefs.getString("KEYORDERDATA", "");

        if (TextUtils.isEmpty(text))
            return;

        try {
            Type listType = new TypeToken<List<Order2>>() {
            }.getType();
            // A new Gson is used here rather than the app's; any parse failure is caught and
            // leaves the list as it was.
            List<Order2> savedOrders = new Gson().fromJson(text, listType);

            orders.addAll(savedOrders);

            Collections.sort(orders, AmountComparator.byAmount);

        } catch (Exception ex) {

        }
    }

    /**
     * An empty code or an empty source list allows anything; otherwise the code must equal a
     * Partner id exactly.
     */
    private boolean isSourceAllowed(String sourceId) {
        if (TextUtils.isEmpty(sourceId))
            return true;

        if (activeSources.size() == 0)
            return true;

        // Example: with sources whose ids are "1" and "5", code "5" is allowed and code "7" is
        // rejected, so addOrder drops the order.
        for (Partner item : activeSources) {
            if (sourceId.equals(item.getId()))
                return true;
        }

        return false;
    }

    private static void logPushNotificationError(ApiCall.ErrorListener onError, ApiException error) {
        // Unlike the pushCompleted helpers, onError is called without a null check.
        onError.onError(error);
        Logger.debug("DataControlBussiness", "onErrorResponse pushNotification " + error.getMessage());
    }

    private static void logPushNotificationResponse(ApiCall.ResponseListener<StringResponse> onResponse, StringResponse response) {
        Logger.debug("DataControlBussiness", "Response pushNotification" + response);
        onResponse.onResponse(response);
    }

    private static void logPushCompletedResponse(ApiCall.ResponseListener<StringResponse> onResponse, StringResponse response) {
        Logger.debug("DataControlBussiness", "Response pushCompleted" + response);
        if(onResponse != null)
            onResponse.onResponse(response);
    }

    private static void logPushCompletedError(ApiCall.ErrorListener onError, ApiException error) {
        if(onError != null)
            onError.onError(error);
        Logger.debug("DataControlBussiness", "onErrorResponse pushCompleted" + error.getMessage());
    }

    private static void logIndexResponse(StringResponse response) {
        Logger.debug("DataControlBussiness", "Response  updateIndexProcess" + response);
    }

    private static void logIndexError(ApiException error) {
        Logger.debug("DataControlBussiness", "onErrorResponse updateIndexProcess" + error.getMessage());
    }

    private void onRefreshTask () {
        // Runs on the handler's thread 3 s after the last scheduleRefresh call.
        pushIndexUpdates();
    }

    /**
     * Pending orders go to preparing and the rest to serving. With KEY_TAG_NUMBER the label is the
     * display label. Otherwise a no-table order shows its tran number with type "TA", and any
     * other order shows its order code. Sub-foods are attached only to non-pending marked orders.
     */
    public ScreenData buildDisplayData() {
        ScreenData screenData = new ScreenData();

        // When KEY_TAG_NUMBER is on, every order, table or not, uses its display label and order
        // type.
        boolean tagNumber = prefs.getBoolean("KEY_TAG_NUMBER", false);

        for (Order2 order : this.orders) {
            ServingItem item;

            // Every branch below assigns items, so the add at the end of the loop always has a
            // list.
            ArrayList<ServingItem> items = null;

            if (tagNumber) {
                if (!order.isPending()) {
                    item = new ServingItem(order.getDisplayLabel(), order.getOrderType());

                    if (order.isMarked()) {
                        item.setSubFood(order.getDetailDescriptions());
                    }

                    items = screenData.getServingData();
                } else {
                    item = new ServingItem(order.getDisplayLabel(), order.getOrderType());
                    items = screenData.getPreparingData();
                }
            } else if (order.isNoTable()) {
                if (!order.isPending()) {
                    // No-table orders carry the fixed type "TA" and their tran number instead of
                    // the order code.
                    item = new ServingItem(order.getTranNo(), "TA");
                    if (order.isMarked()) {
                        item.setSubFood(order.getDetailDescriptions());
                    }

                    items = screenData.getServingData();
                } else {
                    item = new ServingItem(order.getTranNo(), "TA");
                    items = screenData.getPreparingData();
                }
            } else if (!order.isPending()) {
                item = new ServingItem(order.getOrderCode(), order.getOrderType());

                if (order.isMarked()) {
                    item.setSubFood(order.getDetailDescriptions());
                }

                items = screenData.getServingData();
            } else {
                item = new ServingItem(order.getOrderCode(), order.getOrderType());
                items = screenData.getPreparingData();
            }

            items.add(item);
        }
        // The display settings come from prefs with defaults such as repeat 30, voice "vi" and
        // title "Welcome"; the text size is kept as a string.
        int repeat = prefs.getInt("KEYREPEAT", 30);
        String voiceReading = prefs.getString("KEY_VOICE_CHOICE", "vi");
        String title = prefs.getString("KEY_TITLE_CONFIG", "Welcome");
        String img = prefs.getString("KEY_IMAGE_DISPLAY", "");

        String title_color = prefs.getString("KEY_COLOR_TITLE", "#cfcfcf");
        String body_ser_color = prefs.getString("KEY_COLOR_CONTENT_SER", "#AEED68");
        String body_per_color = prefs.getString("KEY_COLOR_CONTENT_PER", "#cfcfcf");
        String header_ser_color = prefs.getString("KEY_COLOR_HEADER_SER", "#AEED68");
        String header_per_color = prefs.getString("KEY_COLOR_HEADER_PER", "#cfcfcf");
        String text_size = prefs.getString("KEY_TEXT_SIZE", "1");
        String text_color = prefs.getString("KEY_COLOR_TEXT_NEW", "#cfcfcf");
        DisplayConfig config = new DisplayConfig(repeat, voiceReading,
                title, title_color, header_ser_color, header_per_color, body_per_color, body_ser_color, img, text_size, text_color);

        screenData.setConfig(config);
        // The ScreenData object is broadcast under the name LOAD_DATA and then returned to the
        // caller.
        AppUtils.broadcastWithObject(ActionKeys.LOAD_VIDEO_DUAL_SCREEN_ACTION, "LOAD_DATA", screenData);

        return screenData;
    }

    /**
     * A manual index is used because a removal shifts the next order into slot i. For [done, done,
     * open], i stays 0 through two removals, then the open order moves it to 1 and the loop ends.
     * The method returns false in every case.
     */
    public boolean removeCompletedOrders() {
        int i = 0;

        while (i < orders.size()) {
            Order2 current = orders.get(i);

            if (current.isFinished()) {
                orders.remove(current);
            } else
                i++;
        }
        saveOrders();
        return false;
    }

    /**
     * Order codes of table orders joined with a trailing comma, e.g. "A1,B2,"; empty string when there
     * are none.
     */
    public String joinOrderCodes() {
        String result = "";

        for (Order2 order : orders) {
            if (order.isNoTable()) {
                continue;
            }

            // Codes are appended as they are, so a null code appears as the text "null".
            result += order.getOrderCode() + ",";
        }

        return result;
    }
}
