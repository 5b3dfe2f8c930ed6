package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import appserver.AppServer;

/**
 * Stand-in for a Wi-Fi gateway running wifidog (a device; not available), on 127.0.0.1 and a free
 * port. While the client (clientMac) is not online, every request is answered 302 to the auth
 * server's login page with gw_address, gw_port, gw_id, ip, mac and url (only url encoded), as
 * wifidog does; a portal set
 * in portal (e.g. an operator's page) replaces that login page. GET /wifidog/auth?token=..&mac=..
 * asks the auth server (GET authServer/auth/?stage=login&token=..&mac=..&gw_id=..) whether the
 * token is valid and, if so, lets the client online and redirects it to authServer/portal/;
 * otherwise, or while refuse is set, it redirects to authServer/gw_message.php?message=denied.
 * Once online, requests are relayed to upstream (the network behind the gateway).
 */
public final class Gateway implements HttpHandler {
    public final String gwId;
    public final String clientMac;
    /** Base URL of the auth server (the portal and the token check). */
    public volatile String authServer;
    /** Base URL the gateway relays an online client's requests to. */
    public volatile String upstream;
    /** When set, the check link is redirected here instead of to the auth server's login page. */
    public volatile String portal;
    /** When set, /wifidog/auth refuses every token. */
    public volatile boolean refuse;
    public final Set<String> online = Collections.synchronizedSet(new HashSet<String>());
    /** Every request's path and query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private HttpServer server;
    private int port;

    public Gateway(String gwId, String clientMac, String authServer, String upstream) {
        this.gwId = gwId;
        this.clientMac = clientMac;
        this.authServer = authServer;
        this.upstream = upstream;
    }

    /** Starts the gateway and returns its base URL. */
    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        port = server.getAddress().getPort();
        return baseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(path + (query == null ? "" : "?" + query));
            if (path.equals("/wifidog/auth")) {
                Map<String, String> params = AppServer.parse(query);
                String mac = params.get("mac");
                String check = authServer + "/auth/?stage=login&token=" + enc(params.get("token")) + "&mac="
                        + enc(mac) + "&gw_id=" + enc(gwId);
                if (!refuse && mac != null && fetch(check, null).replace(" ", "").contains("\"auth\":1")) {
                    online.add(mac);
                    redirect(exchange, authServer + "/portal/?gw_id=" + enc(gwId));
                } else {
                    redirect(exchange, authServer + "/gw_message.php?message=denied");
                }
            } else if (online.contains(clientMac)) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                int[] status = new int[1];
                byte[] body = fetch(upstream + path + (query == null ? "" : "?" + query), status).getBytes("UTF-8");
                exchange.sendResponseHeaders(status[0], body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } else {
                String original = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
                redirect(exchange, portal != null ? portal : authServer + "/login/?gw_address=127.0.0.1&gw_port=" + port
                        + "&gw_id=" + gwId + "&ip=127.0.0.1&mac=" + clientMac + "&url=" + enc(original));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static void redirect(HttpExchange exchange, String location) throws Exception {
        byte[] body = ("<html><body><a href=\"" + location + "\">login</a></body></html>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Location", location);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(302, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** GETs url and returns its body (the error body for a status >= 400); status[0] gets the status. */
    private static String fetch(String url, int[] status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        int code = connection.getResponseCode();
        if (status != null) {
            status[0] = code;
        }
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String body = in == null ? "" : new String(AppServer.readBytes(in), "UTF-8");
        connection.disconnect();
        return body;
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

}
