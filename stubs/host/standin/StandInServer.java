// Stand-in for the outside servers (order, upload and log servers) on 127.0.0.1.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Stand-in for the outside servers, which are not served here: the order server (partners, table
 * info by order code, order status, queue positions), the upload server and the log server that
 * ApiService calls. One HTTP server on 127.0.0.1 answers from the data it is seeded with and what
 * it is sent, in the JSON the app's models read: {"data": ...} or {"error": {title, message}}.
 */
public class StandInServer {

    private final Gson gson = new Gson();
    private final List<Map<String, Object>> partners = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> tableInfos = new ConcurrentHashMap<>();
    private final Map<String, String> statuses = new ConcurrentHashMap<>();
    private final List<String> keyLogs = new CopyOnWriteArrayList<>();
    private volatile boolean refuseConfirm;
    private volatile boolean failKeyLog;
    private volatile String lastProcessInfo;
    private HttpServer server;
    private Path uploadDir;

    /**
     * Port 0 takes any free port; getPort tells which.
     */
    public synchronized void start(int port) throws IOException {
        uploadDir = Files.createTempDirectory("standin-uploads");
        // It is bound to the loopback address only, so unlike the outside order, upload and log
        // servers, nothing off this machine can reach it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/partners", ex -> reply(ex, 200, data(new ArrayList<>(partners))));
        server.createContext("/orders", this::handleOrders);
        server.createContext("/orders/confirm", this::handleConfirm);
        server.createContext("/orders/index", this::handleIndex);
        server.createContext("/upload", this::handleUpload);
        server.createContext("/uploads/", this::handleDownload);
        server.createContext("/keylog", this::handleKeyLog);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the app's KEY_API_BASE_URL setting.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void addPartner(String id, String name) {
        Map<String, Object> partner = new LinkedHashMap<>();
        partner.put("Id", id);
        partner.put("Partner_Name", name);
        partners.add(partner);
    }

    /**
     * The customer details answered for the order with this code.
     */
    public void putTableInfo(String code, String tableName, String username, String phone) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("foodbook_code", code);
        info.put("table_name", tableName);
        info.put("username", username);
        info.put("user_phone", phone);
        tableInfos.put(code, info);
    }

    /**
     * The last status accepted for this order code, or null.
     */
    public String getStatus(String code) {
        return statuses.get(code);
    }

    /**
     * While set, every status change is refused with an error and not recorded.
     */
    public void setRefuseConfirm(boolean refuse) {
        refuseConfirm = refuse;
    }

    /**
     * The last queue positions received: a JSON array of ProcessInfo.
     */
    public String getLastProcessInfo() {
        return lastProcessInfo;
    }

    /**
     * The JSON bodies of the sale records received, in order.
     */
    public List<String> getKeyLogs() {
        return Collections.unmodifiableList(new ArrayList<>(keyLogs));
    }

    /**
     * While set, sale records are answered with HTTP 500 and not recorded.
     */
    public void setFailKeyLog(boolean fail) {
        failKeyLog = fail;
    }

    public Path getUploadDir() {
        return uploadDir;
    }

    private void handleOrders(HttpExchange ex) throws IOException {
        List<Map<String, Object>> found = new ArrayList<>();
        String ids = params(ex.getRequestURI().getRawQuery()).get("ids");
        if (ids != null) {
            for (String code : ids.split(",")) {
                Map<String, Object> info = tableInfos.get(code.trim());
                if (info != null) {
                    found.add(info);
                }
            }
        }
        reply(ex, 200, data(found));
    }

    private void handleConfirm(HttpExchange ex) throws IOException {
        Map<String, String> form = params(body(ex));
        String code = form.get("foodbook_code");
        String status = form.get("status");
        if (refuseConfirm) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("title", "Order " + code);
            error.put("message", "Order " + code + " cannot be set to " + status);
            reply(ex, 200, Collections.singletonMap("error", error));
            return;
        }
        statuses.put(code, status);
        reply(ex, 200, data(status));
    }

    private void handleIndex(HttpExchange ex) throws IOException {
        String processInfo = params(body(ex)).get("process_info");
        int count;
        try {
            count = JsonParser.parseString(processInfo).getAsJsonArray().size();
        } catch (RuntimeException e) {
            reply(ex, 400, error("Index", "process_info is not a JSON array: " + processInfo));
            return;
        }
        lastProcessInfo = processInfo;
        reply(ex, 200, data(String.valueOf(count)));
    }

    /**
     * Saves the multipart part named "file" and answers the URL it is served back from.
     */
    private void handleUpload(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = contentType == null ? null : contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the split unchanged.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : boundary == null ? new String[0] : body.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String fileName = headers.contains("filename=\"") ? headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : "file";
            String name = System.nanoTime() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Files.write(uploadDir.resolve(name), content);
            reply(ex, 200, data(Collections.singletonList(getBaseUrl() + "uploads/" + name)));
            return;
        }
        reply(ex, 400, error("Upload", "No multipart part named file"));
    }

    private void handleDownload(HttpExchange ex) throws IOException {
        Path file = uploadDir.resolve(ex.getRequestURI().getPath().substring("/uploads/".length())).normalize();
        if (!file.startsWith(uploadDir) || !Files.isRegularFile(file)) {
            reply(ex, 404, error("Download", "No uploaded file " + file.getFileName()));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void handleKeyLog(HttpExchange ex) throws IOException {
        String record = body(ex);
        if (failKeyLog) {
            reply(ex, 500, error("Log", "Sale record not stored"));
            return;
        }
        keyLogs.add(record);
        reply(ex, 200, data(String.valueOf(keyLogs.size())));
    }

    private static Map<String, Object> data(Object value) {
        return Collections.singletonMap("data", value);
    }

    private static Map<String, Object> error(String title, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("title", title);
        error.put("message", message);
        return Collections.singletonMap("error", error);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Decodes "a=1&b=2" from a query string or a form body.
     */
    private static Map<String, String> params(String text) {
        Map<String, String> result = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private void reply(HttpExchange ex, int code, Object json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
