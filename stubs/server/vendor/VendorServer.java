package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor's servers (api, devsdk, ad, ad.sdkvendor and pb.tracker hosts), which are not here.
 * It answers for every host, routing by path; the SDK reaches it through the JVM settings http.proxyHost and
 * http.proxyPort. Its data: vendor-data.properties. Run from the project root:
 * java stubs/server/vendor/VendorServer.java PORT (0 takes a free port)
 */
public class VendorServer {
    /** the events recorded by /v1/record_active.do and /ping */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final Properties data = new Properties();
    private final HttpServer server;

    public VendorServer(int port) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/vendor/vendor-data.properties"))) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("VendorServer on 127.0.0.1:" + new VendorServer(Integer.parseInt(args[0])).port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        System.out.println("VendorServer: " + ex.getRequestURI());
        String app = "app." + q.get("appId") + ".";
        String body;
        switch (path) {
            case "/v1/facebookparam.do":
                boolean known = String.valueOf(q.get("appKey")).equals(data.getProperty(app + "key"));
                body = known ? ok("{\"fbId\":" + json(data.getProperty(app + "fbId")) + ",\"vkId\":"
                        + data.getProperty(app + "vkId") + "}") : "{\"code\":100001}";
                break;
            case "/v1/pay/appExchange.do":
                String downloadUrl = data.getProperty(app + "exchange");
                String picUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/exchange.png";
                body = downloadUrl == null ? "{\"code\":100001}" : ok("{\"app\":{\"downloadUrl\":" + json(downloadUrl)
                        + ",\"picUrl\":" + json(picUrl) + "}}");
                break;
            case "/v2/message/getMessage.do":
                List<String> shown = Arrays.asList(q.get("ids").split(","));
                List<String> messages = new ArrayList<>();
                for (int id = 1; data.containsKey("message." + id + ".title"); id++) {
                    String m = "message." + id + ".";
                    if (!shown.contains(String.valueOf(id))) {
                        messages.add("{\"id\":" + id + ",\"type\":" + data.getProperty(m + "type") + ",\"title\":"
                                + json(data.getProperty(m + "title")) + ",\"message\":" + json(data.getProperty(m + "text")) + "}");
                    }
                }
                body = ok(messages + ",\"interval\":" + data.getProperty("interval"));
                break;
            case "/v1/record_active.do":
            case "/ping":
                events.add(q.get("event"));
                body = ok("{}");
                break;
            case "/v3/p/index.do":
            case "/v3/wide/p/index.do":
                body = page(q.get("productTitle"), q.get("productDesc") + ", order " + q.get("orderId") + ": " + q.get("productPrice")
                        + "<button onclick='sdk.googlePay(" + json(data.getProperty(app + "sku")) + ")'>Google Play</button>"
                        + "<button onclick='sdk.payResult(1, " + json(q.get("orderId")) + ")'>Pay</button>");
                break;
            case "/v2/p/result.do":
                body = page("Order " + q.get("oid"), "Order " + q.get("oid") + ": unpaid"
                        + "<button onclick='sdk.payResult(1, " + json(q.get("oid")) + ")'>Close</button>");
                break;
            case "/exchange.png":
                ByteArrayOutputStream png = new ByteArrayOutputStream(); // a black banner
                ImageIO.write(new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB), "png", png);
                respond(ex, 200, "image/png", png.toByteArray());
                return;
            default:
                respond(ex, 404, "text/plain", new byte[0]);
                return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        respond(ex, 200, body.startsWith("{") ? "application/json" : "text/html; charset=utf-8", bytes);
    }

    private static String ok(String data) {
        return "{\"code\":100000,\"data\":" + data + "}";
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><script>sdk.setTitle(" + json(title) + ")</script>"
                + body + "</body></html>";
    }

    private static String json(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void respond(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
