/*
 * A stand-in for the game platform's server, not the real one: in memory, on 127.0.0.1 only.
 * java stubs/stubserver/PlatformServer.java [port, default the manifest's] [latest version code, default 116]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
    private static final Pattern OPENID = Pattern.compile("^\\s*\\{.*\"openid\"\\s*:\\s*\"([^\"]+)\".*}\\s*$", Pattern.DOTALL);
    private final HttpServer server;
    private final int latestVersion;
    /** uid by "device/id" or "mtype/openid". */
    private final Map<String, String> players = new HashMap<>();
    public final List<Map<String, String>> launchRecords = Collections.synchronizedList(new ArrayList<>());

    public PlatformServer(int port, int latestVersion) throws IOException {
        this.latestVersion = latestVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/h5/sdk.php", exchange -> answer(exchange, sdk(form(exchange))));
        server.createContext("/log/sdklog.php", exchange -> {
            launchRecords.add(form(exchange));
            answer(exchange, ok("{}"));
        });
    }

    public PlatformServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String sdk(Map<String, String> form) {
        String action = String.valueOf(form.get("do"));
        switch (action) {
            case "guestLogin": {
                String device = form.getOrDefault("device", "");
                return device.isEmpty() ? error("缺少设备号") : login(uidOf("device/" + device), "guest_" + device);
            }
            case "extLogin": {
                Matcher m = OPENID.matcher(form.getOrDefault("extension", ""));
                return m.matches() ? login(uidOf(form.get("mtype") + "/" + m.group(1)), m.group(1)) : error("第三方登录信息无效");
            }
            case "checkVersion":
                return ok("{\"version\":" + latestVersion + ",\"url\":\"http://127.0.0.1:"
                        + server.getAddress().getPort() + "/download/game-" + latestVersion + ".apk\"}");
            default:
                return error("未知的请求: " + action);
        }
    }

    private String uidOf(String player) {
        return players.computeIfAbsent(player, p -> String.valueOf(100000 + players.size()));
    }

    private static String login(String uid, String openid) {
        return ok("{\"uid\":\"" + uid + "\",\"openid\":\"" + escape(openid) + "\",\"sessionid\":\""
                + UUID.randomUUID().toString().replace("-", "") + "\"}");
    }

    private static String ok(String data) {
        return "{\"ret\":1,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String error(String msg) {
        return "{\"ret\":0,\"msg\":\"" + escape(msg) + "\"}";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        int version = args.length > 1 ? Integer.parseInt(args[1]) : 116;
        new PlatformServer(port, version).start();
        System.out.println("platform stand-in listening on http://127.0.0.1:" + port);
    }
}
