/*
 * Keeps a persistent queue of sale records built from orders and sends them one at a time to a
 * remote endpoint. The queue is stored as JSON in preferences under "KEYLOG_DATA", reloaded at
 * construction and rewritten after each add and each confirmed send. Sending runs as a chain that
 * reschedules itself on a Handler: only the head is sent, the sending flag stops overlapping
 * requests, and each response or error schedules the next attempt until the queue is empty.
 */
package com.norrevik.controllerorder.business;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.SaleRecord;
import com.norrevik.controllerorder.model2.StringResponse;
import com.norrevik.controllerorder.network.ApiCall;
import com.norrevik.controllerorder.network.ApiException;
import com.norrevik.controllerorder.network.ApiService;
import com.norrevik.controllerorder.network.RetrofitClient;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class KeyLogBusiness {
    /**
     * The head is always the next record to send; a record leaves only when the server answers
     * with success.
     */
    private ArrayList<SaleRecord> logs = new ArrayList<>();

    private PrefsHelper storage;
    private Handler handler;
    /**
     * True while a request is in flight; sendNextLog does nothing while it is set.
     */
    private boolean sending;

    public KeyLogBusiness() {
        storage = App.getInstance().getPrefs();
        // The no-argument Handler binds to the Looper of the constructing thread, so the delayed
        // sends run on that thread.
        handler = new Handler();

        // Records restored here are sent only once addLog starts the chain.
        loadLogs();
    }

    /**
     * A parse failure is ignored and leaves the queue empty.
     */
    private void loadLogs(){
        String jsonStr = storage.getString("KEYLOG_DATA", "");
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                Type type = new TypeToken<List<SaleRecord>>() {}.getType();
                List<SaleRecord> result = new Gson().fromJson(jsonStr, type);
                logs.addAll(result);
            }catch (Exception ignored){
            }
        }
    }

    private void sendLog(final SaleRecord saleRecord){
        sending = true;
        ApiService apiService = RetrofitClient.getKafkaRetrofit().create(ApiService.class);
        new ApiCall<StringResponse>().execute(apiService.sendKeyLog(saleRecord), new ApiCall.SuccessCallback<StringResponse>() {
            @Override
            public void onSuccess(StringResponse data) {
                handleSendResponse(saleRecord, data);
            }
        }, new ApiCall.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                handleSendError(error);
            }
        });
    }

    private void handleSendResponse(SaleRecord saleRecord, StringResponse data){
        Logger.log("LogBussiness", "Response " + data);

        // On success the first record equal to the one sent is removed and the queue saved; a
        // non-success answer leaves it at the head, so it is sent again on the next pass.
        if(data.isSuccess()){
            // success
            logs.remove(saleRecord);
            saveLogs();
        }
        sending = false;

        // The next send waits 2 s after a response; after an error the wait is 3 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNextAfterResponse();
            }
        }, 2000);
    }

    private void handleSendError(ApiException ex){
        Logger.log("LogBussiness", "Error " + ex.getMessage());

        sending = false;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               retryAfterError();
            }
        }, 3000);
    }

    private void saveLogs(){
        String json = new Gson().toJson(logs);
        storage.setString("KEYLOG_DATA", json);
    }

    private void sendNextLog(){
        // The chain stops when the queue is empty and restarts on the next addLog.
        if(logs.size() <= 0) return;
        if(sending) return;

        SaleRecord saleRecord = logs.get(0);
        sendLog(saleRecord);
    }

    private void retryAfterError(){
        sendNextLog();
    }

    private void sendNextAfterResponse(){
        sendNextLog();
    }

    public void addLog(Order2 order){
        // Orders with status COMPLETE are not logged.
        if("COMPLETE".equals(order.getStatus())){
            Logger.log("LogBussiness", "Compelte");
            return;
        }

        SaleRecord log = new SaleRecord();
        log.setEnd(System.currentTimeMillis());
        log.setIdValue(order.getIdValue());
        log.setStart(order.getOrderKey());
        // A missing bill is ignored, so the record may hold only the times and the order id.
        try{
            log.setSale(order.getBill().getSale());
            log.getSaleDetails().addAll(order.getBill().getSaleDetails());
        }catch (Exception ignored){
        }

        // Saved before sending, so the record stays stored even if the send never completes.
        logs.add(log);
        saveLogs();
        sendNextLog();
    }
}
