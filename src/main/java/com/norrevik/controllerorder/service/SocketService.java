/*
 * Runs a foreground service that hosts a TCP server and keeps order data in step with the remote
 * API. onCreate shows the ongoing notification and starts ServerThread, which binds the stored
 * port and hands each accepted socket to its own ClientThread. Each ClientThread splits incoming
 * bytes into [start]…[end] packets, records the client's role or stores orders in the shared
 * DataControlBusiness, and writes replies. The clients list is shared by the service, the accept
 * thread and every reader, and each reader removes itself from it when it closes. onStartCommand
 * refreshes pending orders and sources on every start and handles the reload and customer-confirm
 * requests that the static helpers send.
 */
package com.norrevik.controllerorder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.norrevik.controllerorder.R;
import com.norrevik.controllerorder.activities.MainActivity;
import com.norrevik.controllerorder.app.AppActions;
import com.norrevik.controllerorder.app.App;
import com.norrevik.controllerorder.business.DataControlBusiness;
import com.norrevik.controllerorder.data.SourceDao;
import com.norrevik.controllerorder.model.ClientConnection;
import com.norrevik.controllerorder.model.Order;
import com.norrevik.controllerorder.model.Order2;
import com.norrevik.controllerorder.model.PaymentResponse;
import com.norrevik.controllerorder.model2.FoodbookOrderResponse;
import com.norrevik.controllerorder.model2.SourceResponse;
import com.norrevik.controllerorder.network.ApiCall;
import com.norrevik.controllerorder.network.ApiException;
import com.norrevik.controllerorder.network.ApiService;
import com.norrevik.controllerorder.network.RetrofitClient;
import com.norrevik.controllerorder.util.AppUtils;
import com.norrevik.controllerorder.util.Logger;
import com.norrevik.controllerorder.util.OrderConverter;
import com.norrevik.controllerorder.util.PrefsHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class SocketService extends Service {
    private static final String TAG = SocketService.class.getName();
    /**
     * Taken from the order manager rather than created here, so it holds the entries that manager
     * keeps.
     */
    public List<ClientConnection> clients;
    /**
     * Assigned by ServerThread while holding the service's lock and closed by stopServer under the
     * same lock, so a stop cannot interleave with the socket being opened.
     */
    private ServerSocket serverSocket;
    private ServerThread serverThread;
    private PrefsHelper preferences;
    private ApiService apiService;
    /**
     * Field initialisers run before the constructor body, which needs this store for the clients
     * list.
     */
    private DataControlBusiness orderStore = App.getInstance().getOrderManager();

    public SocketService() {
        clients = orderStore.getClients();
        preferences = App.getInstance().getPrefs();
    }

    private SourceDao sourceDao;

    /**
     * Delivers KEY_DATA RELOAD_SV to onStartCommand, which closes the server socket and all
     * clients and then opens a fresh server.
     */
    public static void reloadService() {
        Intent serviceIntent = new Intent(App.getInstance(), SocketService.class);
        serviceIntent.putExtra("KEY_DATA", "RELOAD_SV");
        App.getInstance().startService(serviceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "OnCreate");
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // The package name doubles as the notification channel id.
        String NOTIFICATION_CHANNEL_ID = AppUtils.getPackageName(this);
        sourceDao = SourceDao.getInstance(this);
        apiService = RetrofitClient.getFoodbookRetrofit().create(ApiService.class);
        // The current time cast to int is the request code; the cast keeps only its low 32 bits.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder;
        // Channels exist only from Android O on; on older versions the compat builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "My Background Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);
            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        }
        Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_running))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentIntent(pendingIntent)
                    .build();
        // Promotes the service to the foreground with notification id 2, so the ongoing
        // notification stays shown while it runs.
        startForeground(2, notification);
        // The server starts here, so on the first start the startServerThread call in
        // onStartCommand finds it alive and leaves it alone.
        serverThread = new ServerThread();
        serverThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "Ondestry");
        stopServer();
    }

    /**
     * Queues the current display data for every client marked CUSTOMER_CF, going through
     * onStartCommand.
     */
    public static void requestCustomerConfirm() {
        Intent serviceIntent = new Intent(App.getInstance(), SocketService.class);
        serviceIntent.putExtra("KEY_DATA", "CUSTOMER_CF");
        App.getInstance().startService(serviceIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "OnStartCommand ");
        // Runs before the intent is read, so even a plain start refreshes pending orders and, at
        // the end, sources.
        loadPendingOrders();
        startServerThread();
        if (intent != null) {
            String data = intent.getStringExtra("KEY_DATA");
            if ("CUSTOMER_CF".equals(data)) {
                pushCustomerConfirm();
            } else if ("RELOAD_SV".equals(data)) {
                Logger.debug(TAG, "Reload Service");
                stopServer();
                startServerThread();
            }
        }
        loadSourceData();
        return super.onStartCommand(intent, flags, startId);
    }

    private void startServerThread() {
        // Keeps a single accept thread: a live thread is left alone, and a finished or missing one
        // is replaced.
        if (serverThread != null && serverThread.isAlive()) {
            Logger.debug(TAG, "Alive");
            return;
        }
        serverThread = new ServerThread();
        serverThread.start();
    }

    /**
     * Synchronized on the service, like openServerSocket, so closing the socket and clearing
     * running cannot interleave with the socket's creation.
     */
    private synchronized void stopServer() {
        if (serverThread != null) {
            try {
                // null while the server thread has not opened it yet
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared after the close inside the lock. A ServerThread that has not yet opened its
            // socket sees this and returns without binding. A thread already blocked in accept
            // gets an IOException from the close and leaves its loop.
            serverThread.running = false;
            serverThread.interrupt();
        }
        serverThread = null;
        // a copy: each client thread removes itself from clients as its socket closes
        for (ClientConnection client : new ArrayList<>(clients)) {
            try {
                // running ends the read loop; shutdown closes the socket so the reader's next
                // stream call throws; the reader's closeResources then removes it from clients.
                client.reader.running = false;
                client.reader.shutdown();
                client.reader.interrupt();
            } catch (Exception e) {
                //ignore
            }
        }
        // Drops entries whose readers have not removed themselves yet; their later remove calls
        // find nothing to remove.
        clients.clear();
    }

    /**
     * A plain start with no KEY_DATA refreshes pending orders, makes sure the server thread runs
     * and reloads sources.
     */
    public static void start() {
        Intent serviceIntent = new Intent(App.getInstance(), SocketService.class);
        App.getInstance().startService(serviceIntent);
    }

    private void loadSourceData() {
        Logger.debug(TAG, "loadSource ");
        long now = System.currentTimeMillis();
        // Defaults to now, so an unset value gives an age of zero. The age is only logged against
        // 12 hours (43,200,000 ms); the fetch below runs on every call.
        long lastTime = preferences.getLong("UPDATESOURCE", now);
        Logger.debug(TAG, "Time temp cache " + (now - lastTime) + "/ " + 12 * 60 * 60 * 1000);
        new ApiCall<SourceResponse>().enqueue(apiService.getPartners("YOUR_ACCESS_TOKEN"), this::handleSourceUpdate, SocketService::printError);
    }

    private static void printError(ApiException error) {
        error.printStackTrace();
    }

    /**
     * A null data list saves nothing and leaves UPDATESOURCE unchanged; otherwise the sources are
     * saved and the time is stamped.
     */
    private void handleSourceUpdate(SourceResponse data) {
        Logger.debug(TAG, "loadSource=>");
        if (data.getData() != null) {
            preferences.setLong("UPDATESOURCE", System.currentTimeMillis());
            sourceDao.saveSources(data.getData());
        }
    }

    /**
     * Does nothing when orderStore has no order codes. Otherwise it sends the joined codes and the
     * stored KEY_POSPARENT value, and handleOrderInfo applies the returned statuses. It is called
     * from onStartCommand and from reader threads after each stored order.
     */
    public void loadPendingOrders() {
        String result = orderStore.joinOrderCodes();
        if (TextUtils.isEmpty(result)) {
            Logger.debug(TAG, "Empty");
            return;
        }
        String posParent = preferences.getString("KEY_POSPARENT", "");
        new ApiCall<FoodbookOrderResponse>().enqueue(apiService.getOrderByIds("YOUR_ACCESS_TOKEN", posParent, result), this::handleOrderInfo, SocketService::ignoreError);
        AppActions.close(Thread.activeCount());
        Logger.debug(TAG, "load info order " + result + "  - " + Thread.activeCount());
    }

    /**
     * Failures of the order status request are dropped without logging.
     */
    private static void ignoreError(ApiException error) {
    }

    private void handleOrderInfo(FoodbookOrderResponse data) {
        Logger.debug(TAG, "loadInFoOrder");
        // Statuses from the response go into the shared store first; the broadcast then tells
        // listeners to reload.
        orderStore.applyStatusUpdates(data.getData());
        AppUtils.sendLoadDataBroadcast(this);
    }

    /**
     * The single accept thread; a new instance is made for each start or restart, since a Thread
     * can run only once.
     */
    private class ServerThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            try {
                openServerSocket();
                // accept blocks until a client connects; when stopServer closes serverSocket,
                // accept throws and the catch ends the loop.
                while (running) {
                    Socket socket = serverSocket.accept();
                    acceptClient(socket);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug(TAG, "SocketClose Expcetion " + e.getMessage());
            }
            Logger.debug(TAG, "SocketClose");
        }

        /**
         * SneakyThrows lets the IOException from bind, for example when the port is taken, leave
         * undeclared; the catch in run receives it and the thread ends.
         */
        @SneakyThrows
        private void openServerSocket() {
            synchronized (SocketService.this) {
                // a stop that came first leaves this thread without a socket
                if (!running) return;
                serverSocket = new ServerSocket();
                // Address reuse lets a reload bind the same port again while the previous socket
                // is still closing.
                serverSocket.setReuseAddress(true);
                // Falls back to 1212 when KEY_PORT is not stored; the socket listens on all local
                // addresses at that port.
                int port = preferences.getInt("KEY_PORT", 1212);
                serverSocket.bind(new InetSocketAddress(port));
            }
            Logger.debug(TAG, "Create socketServer Success");
        }

        /**
         * The client joins the list before its reader starts; the ClientThread constructor fills
         * in client.reader and client.socket.
         */
        private void acceptClient(Socket socket) {
            Logger.debug(TAG, "New client connect");
            ClientConnection client = new ClientConnection();
            clients.add(client);
            ClientThread reader = new ClientThread(client, socket);
            reader.start();
            AppActions.open(clients.size());
            // Runs on the accept thread, so new connections are not accepted until the list is
            // back to five or fewer.
            trimClients();
        }

    }

    /**
     * Holds the caller until at most five clients remain. It stops the oldest reader, whose loop
     * ends and whose closeResources removes it, and keeps rechecking the size meanwhile. Example:
     * a sixth connection sets running false on clients.get(0) and waits for that entry to leave
     * the list.
     */
    private void trimClients() {
        while (clients.size() > 5) {
            try {
                AppActions.sync(clients.size());
                ClientConnection client = clients.get(0);
                client.reader.running = false;
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Builds one framed snapshot and queues it as pendingReply on every CUSTOMER_CF client; each
     * reader writes it from its own thread in sendPingIfIdle. A newer snapshot replaces one that
     * has not been sent yet.
     */
    private void pushCustomerConfirm() {
        String dataJson = new Gson().toJson(orderStore.buildDisplayData());
        String returnValue = "[start]" + dataJson + "[end]";
        for (ClientConnection client : clients) {
            if ("CUSTOMER_CF".equals(client.address)) {
                client.reader.pendingReply = returnValue;
            }
        }
    }

    /**
     * One reader per accepted socket; it owns that socket's streams, and other threads reach it
     * only through running, pendingReply and shutdown.
     */
    public class ClientThread extends Thread {
        ClientConnection client;
        Socket socket;
        boolean running = true;
        /**
         * Collects the pieces of one packet across reads until a piece ends with [end].
         */
        private String packetBuffer = "";
        private DataInputStream input = null;
        private DataOutputStream output = null;
        private long lastPingTime = 0;
        /**
         * A reply queued by this or another thread; an empty string means there is nothing to
         * send.
         */
        String pendingReply = "";
        /**
         * Each read takes at most 3 KiB (3072 bytes).
         */
        int bufferSize = 3 * 1024;
        byte[] buffer;

        ClientThread(ClientConnection client, Socket socket) {
            this.client = client;
            this.socket = socket;
            client.socket = socket;
            client.reader = this;
            // The peer address plus the object's hash code, used in log lines.
            client.name = socket.getInetAddress() + "/" + client.hashCode();
            Logger.debug(TAG, "Start client thread " + client.name);
        }

        @Override
        public void run() {
            Logger.debug(TAG, "Start client thread runiing " + client.name);
            try {
                input = new DataInputStream(socket.getInputStream());
                output = new DataOutputStream(socket.getOutputStream());
                // The timeout applies only to blocking reads; readAvailable reads only when bytes
                // are waiting, so this loop polls rather than blocks.
                socket.setSoTimeout(30000);
                socket.setKeepAlive(true);
                lastPingTime = System.currentTimeMillis();
                String data = "";
                // Each pass splits what arrived at every [end] and sends each piece through
                // processPacket. sendPingIfIdle runs after every piece, even the empty one on a
                // quiet pass, so queued replies and pings still go out.
                while (running) {
                    data = readAvailable();
                    int found = 0;
                    while (found != -1) {
                        // Example: [start]POS[end][start]1 yields the piece [start]POS[end]; the
                        // rest, [start]1, has no marker, so it waits in packetBuffer until [end]
                        // arrives in a later read.
                        found = data.indexOf("[end]");
                        if (found == -1) {
                            processPacket(data);
                            sendPingIfIdle();
                            break;
                        } else {
                            String part = data.substring(0, found + "[end]".length());
                            processPacket(part);
                            sendPingIfIdle();
                            data = data.substring(found + "[end]".length());
                            Logger.debug(TAG, "Result=> " + part + "/ " + data);
                        }
                    }
                }
            } catch (IOException ex) {
                // Any exit, including an IOException from a closed socket, goes through finally,
                // which releases the streams and removes the client.
                ex.printStackTrace();
            } finally {
                closeResources();
            }
        }

        /**
         * Returns an empty string when no bytes are waiting. The buffer is decoded with the
         * platform charset, and trim strips the unused zero bytes at its end along with
         * surrounding whitespace.
         */
        private String readAvailable() throws IOException {
            String result = "";
            if (input.available() > 0) {
                buffer = new byte[bufferSize];
                input.read(buffer);
                result = new String(buffer).trim();
            }
            return result;
        }

        /**
         * Each close is tried separately so one failure does not skip the rest; removal from
         * clients comes last, and it is what trimClients waits for.
         */
        private void closeResources() {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug(TAG, "Socket client Close " + client.name);
            clients.remove(client);

        }

        /**
         * Called by stopServer from another thread; closing the socket makes this reader's next
         * stream call throw.
         */
        public void shutdown() {
            if (socket != null) {
                try {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A piece that starts with [start] drops anything already buffered, and a piece that ends
         * with [end] completes the packet. The text between the markers reaches handleDataPack
         * only when the buffer also starts with [start]. Example: [start]POS[end] gives POS, while
         * a completed buffer without [start] is discarded.
         */
        private void processPacket(String data) throws UnsupportedEncodingException {
            if (data.startsWith("[start]")) {
                packetBuffer = "";
                Logger.debug(TAG, "Paser package start package");
            }
            packetBuffer += data;
            if (data.endsWith("[end]")) {
                Logger.debug(TAG, "Paser package End package");
                if (!TextUtils.isEmpty(packetBuffer)) {
                    Logger.debug(TAG, "Finish data:" + socket.getInetAddress() + "/" + clients.size());
                    int end = packetBuffer.length() - "[end]".length();
                    if (packetBuffer.startsWith("[start]")) {
                        String payload = packetBuffer.substring("[start]".length(), end);
                        handleDataPack(payload);
                    }
                }
                packetBuffer = "";
            }
        }

        /**
         * Control payloads set the client's role or trigger a status push. Any other payload is
         * parsed as an order in the format of the role set earlier; it is ignored when no role is
         * set or the role is CUSTOMER_CF.
         */
        private void handleDataPack(String data) throws UnsupportedEncodingException {
            if ("POS".equals(data)) {
                client.address = "POS";
            } else if ("POS_ANDROID".equals(data)) {
                client.address = "POS_ANDROID";
            } else if ("CUSTOMER_CF".equals(data)) {
                client.address = "CUSTOMER_CF";
            } else if ("100".equals(data)) {
                Logger.debug(TAG, "Send Status order");
                pushCustomerConfirm();
            } else if ("1".equals(data) || "200".equals(data)) {
                // ping and acknowledgements need no handling
            } else if ("203".equals(data)) {
                Logger.debug(TAG, "Send Status order");
                try {
                    // The one-second wait holds only this client's reader thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pushCustomerConfirm();
            } else {
                if ("POS".equals(client.address)) {
                    handlePosOrder(data);
                } else if ("POS_ANDROID".equals(client.address)) {
                    handlePosAndroidOrder(data);
                }
            }
        }

        /**
         * POS clients wait 150 seconds between automatic pings, all others 40 seconds. Example: a
         * last ping at 0 and now at 41,000 on a POS_ANDROID client queues 1. If
         * removeCompletedOrders reports a change, the ping is replaced by a status push and a
         * reload broadcast. When this client is CUSTOMER_CF, the push refills its pendingReply
         * with the snapshot.
         */
        private void sendPingIfIdle() throws IOException {
            long now = System.currentTimeMillis();
            long maxTime = 40000L;
            if ("POS".equals(client.address)) {
                maxTime = 150000L;
            }
            if ((now - lastPingTime) > maxTime) {
                pendingReply = "1";
                lastPingTime = now;
                Logger.debug(TAG, "Auto ping");
                if (orderStore.removeCompletedOrders()) {
                    pendingReply = "";
                    pushCustomerConfirm();
                    AppUtils.sendLoadDataBroadcast(SocketService.this);
                }
            }
            if (!pendingReply.equals("")) {
                // Taken and cleared before the write, so a reply queued while the write runs waits
                // for the next pass.
                String curReply = pendingReply;
                pendingReply = "";
                // The ping 1 goes out bare without markers, while snapshots carry their own
                // [start]/[end] markers.
                byte[] replyBytes = curReply.getBytes("UTF-8");

                output.write(replyBytes);
                output.flush();
            }
        }

        /**
         * Parses an Order2, stores it and replies with code 200, the order's id value and its
         * transaction number as bare JSON without markers. The store update and broadcast come
         * before the reply. Any failure along the way is answered through sendError instead.
         */
        private void handlePosOrder(String data) throws UnsupportedEncodingException {
            try {
                Order2 order = new Gson().fromJson(data, Order2.class);
                orderStore.addOrder(order);
                AppUtils.sendLoadDataBroadcast(SocketService.this);
                PaymentResponse response = new PaymentResponse();
                response.setCode(200);
                response.setIdValue(order.getIdValue());
                response.setTranNo(order.getTranNo());
                String rply = App.getInstance().getGson().toJson(response);
                loadPendingOrders();
                pushCustomerConfirm();
                byte[] reply = rply.getBytes("UTF-8");

                output.write(reply);
                output.flush();
                // Holds this reader for one second after each order before it reads again.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                sendError(data, ex);
            }
        }

        /**
         * SneakyThrows lets a write failure escape as an IOException, which reaches the catch in
         * run and ends the reader.
         */
        @SneakyThrows
        private void sendError(String data, Exception ex) throws UnsupportedEncodingException {
            PaymentResponse response = new PaymentResponse();
            // Code 203 marks the failure, and reset receives the raw payload. The same JSON also
            // goes to the error log and is written bare, matching the success reply to POS
            // clients.
            response.setCode(203);
            response.setMessage(ex.getMessage());
            response.reset(data);
            String rply = App.getInstance().getGson().toJson(response);
            AppUtils.writeErrorLog(rply);
            byte[] reply = rply.getBytes("UTF-8");
            output.write(reply);
            output.flush();
            ex.printStackTrace();
        }

        /**
         * Follows the same flow as handlePosOrder but for Order payloads, which OrderConverter
         * converts before storing. Unlike it, the reply is framed in [start]/[end], carries only
         * the transaction id, and is written before the pending-order refresh and status push.
         */
        private void handlePosAndroidOrder(String data) throws UnsupportedEncodingException {
            try {
                Order order = new Gson().fromJson(data, Order.class);
                orderStore.addOrder(OrderConverter.convertOrder(order));
                AppUtils.sendLoadDataBroadcast(SocketService.this);
                PaymentResponse response = new PaymentResponse();
                response.setCode(200);
                response.setTranId(order.getTranId());
                String rply = "[start]" + App.getInstance().getGson().toJson(response) + "[end]";
                byte[] reply = rply.getBytes("UTF-8");
                output.write(reply);
                output.flush();
                loadPendingOrders();
                pushCustomerConfirm();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                sendPosError(data, ex);
            }
        }

        /**
         * The error reply for POS_ANDROID clients: the same code 203 content as sendError, but
         * framed in [start]/[end] markers.
         */
        @SneakyThrows
        private void sendPosError(String data, Exception ex) throws UnsupportedEncodingException {
            PaymentResponse response = new PaymentResponse();
            response.setCode(203);
            response.setMessage(ex.getMessage());
            response.reset(data);
            String rply = "[start]" + App.getInstance().getGson().toJson(response) + "[end]";
            Logger.debug(TAG, "Done Err " + rply);
            AppUtils.writeErrorLog(rply);
            byte[] reply = rply.getBytes("UTF-8");
            output.write(reply);
            output.flush();
            ex.printStackTrace();
            Logger.debug(TAG, "paser error " + ex.getMessage());
        }
    }
}
