// Stand-in for the app's cloud, its HTTP side: serves on 127.0.0.1 the REST API that
// net/MyleRestServices.kt describes (paths of APIMethods.kt), checks each call's Hawk header, and
// answers in the shapes of net/response and net/model/response, errors as ErrorResponse.
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves a JSON REST API on the loopback address: each request body is read whole, then routed by
 * method and raw path, and answered with a Gson-serialized object or with a Part's raw bytes. Only
 * the time and icon routes skip authentication; every other call first passes Hawk.verify, and the
 * app's own credentials may reach only /oz/app while issued tickets reach everything else. Login,
 * register and reissue accept a ticket without a user, and the remaining routes need a user's
 * ticket and act on that user's Cloud account. An Err thrown anywhere becomes an
 * ErrorResponse-shaped body with its status, where any status other than 400, 401, 403 or 404 is
 * labelled "Conflict"; any other runtime exception while routing becomes a 400, and anything else
 * becomes a plain-text 500. All account state lives in one Cloud built from catalog.json, and
 * several test-facing methods lock on it while reading or changing it.
 */
public final class CloudServer {

    /** An error answer: ErrorResponse's statusCode, error, message and, for a 401, attributes. */
    static final class Err extends RuntimeException {
        final int status;
        final Map<String, Object> attributes;

        Err(int status, String message) {
            this(status, message, new LinkedHashMap<>());
        }

        Err(int status, String message, Map<String, Object> attributes) {
            super(message);
            this.status = status;
            this.attributes = attributes;
        }
    }

    /** A part of a multipart body, or a non-JSON answer. */
    static final class Part {
        String name, fileName, type;
        byte[] data;

        Part(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final Pattern RECORD_AUDIO = Pattern.compile("/v0/record/(\\d+)/audio");

    private final Gson mGson = new Gson();
    private final HttpServer mHttp;
    private final ExecutorService mPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cloud-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final Hawk mHawk;
    private final Cloud mCloud;

    /** Starts it; the app's credentials are the ones the app takes (MyleConfig's settings). */
    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port, System.getProperty("cybedex.app.id", "cybedex-android"),
                System.getProperty("cybedex.app.key", "cybedex-android-key"));
    }

    /** Starts it on the port (0 for any free one) for an app with these credentials. */
    public CloudServer(int port, String appId, String appKey) throws IOException {
        mHawk = new Hawk(appId, appKey, System.getProperty("cybedex.app.algorithm", "sha256"));
        mCloud = new Cloud(catalog());
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.setExecutor(mPool);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mPool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud stand-in on http://127.0.0.1:" + server.port());
    }

    // ---- a test's own calls: without them billing stays unpaid and without cards

    /** Subscribes the account to the plan, unless it is its plan already, and marks it paid. */
    public void setPaid(String email, String planId) {
        Cloud.Account account = account(email);
        synchronized (mCloud) {
            if (account.subscription == null || !planId.equals(account.subscription.planId)) {
                mCloud.subscribe(account, planId);
            }
            account.subscription.status = "active";
        }
    }

    /** Puts a card on file (the first one becomes the default) and returns its id. */
    public String addCard(String email, String brand, String last4, int expMonth, int expYear) {
        return mCloud.addCard(account(email), brand, last4, expMonth, expYear).id;
    }

    /** The account's taps: mac to hardware version. */
    public Map<String, String> devices(String email) {
        synchronized (mCloud) {
            return new LinkedHashMap<>(account(email).devices);
        }
    }

    /** The places the account's phone sent, each as time, latitude, longitude and altitude. */
    public List<JsonArray> places(String email) {
        synchronized (mCloud) {
            return new ArrayList<>(account(email).places);
        }
    }

    /** Every ticket of the user answers "Invalid grant" from now on. */
    public void revokeTickets(String email) {
        mHawk.revoke(email.trim().toLowerCase(Locale.ROOT));
    }

    /** How long the tickets issued from now on last (an hour unless set). */
    public void setTicketLifetime(long millis) {
        mHawk.ticketLifetime = millis;
    }

    private Cloud.Account account(String email) {
        Cloud.Account account = mCloud.find(email);
        if (account == null) throw new IllegalArgumentException("No account " + email);
        return account;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Object answer;
            try {
                answer = route(exchange);
            } catch (Err e) {
                throw e;
            } catch (RuntimeException e) {
                throw new Err(400, "Bad request: " + e);
            }
            if (answer instanceof Part) {
                send(exchange, 200, ((Part) answer).type, ((Part) answer).data);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Err e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("statusCode", e.status);
            error.put("error", e.status == 400 ? "Bad Request" : e.status == 401 ? "Unauthorized"
                    : e.status == 403 ? "Forbidden" : e.status == 404 ? "Not Found" : "Conflict");
            error.put("message", e.getMessage());
            if (e.status == 401) {
                e.attributes.putIfAbsent("error", e.getMessage());
                error.put("attributes", e.attributes);
            }
            send(exchange, e.status, "application/json; charset=utf-8", mGson.toJson(error).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Object route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] body = readAll(exchange.getRequestBody());
        String route = method + " " + path;

        if (route.equals("GET /v0/time")) {
            return System.currentTimeMillis() / 1000;
        }
        if (route.startsWith("GET /mylet-icon/") && path.endsWith(".png")) {
            return icon(mCloud.color(path.substring(12, path.length() - 4)));
        }

        Hawk.Ticket ticket = mHawk.verify(exchange.getRequestHeaders().getFirst("Authorization"), method,
                path + (query != null ? "?" + query : ""), host, path.equals("/oz/reissue"));
        // The app's own credentials are for an app ticket only, tickets for everything else.
        if (mHawk.isAppCredentials(ticket) != path.equals("/oz/app")) {
            throw new Err(401, "Invalid grant");
        }
        switch (route) {
            case "POST /oz/app":
                return mHawk.issue(null);
            case "POST /oz/reissue":
                return mHawk.issue(ticket.user);
            case "POST /v0/account/login":
                return mHawk.issue(mCloud.login(field(body, "userName"), field(body, "password")));
            case "POST /v0/account/register":
                return mCloud.account(mCloud.register(field(body, "name"), field(body, "email"), field(body, "password")));
        }

        if (ticket.user == null) throw new Err(403, "A user's ticket is needed");
        Cloud.Account account = mCloud.find(ticket.user);
        String baseUrl = "http://" + host;
        switch (route) {
            case "POST /v0/sync": {
                Map<String, Part> files = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                Part data = files.remove("data");
                if (data == null) throw new Err(400, "The data part is missing");
                Cloud.SyncRequest request = mGson.fromJson(new String(data.data, StandardCharsets.UTF_8), Cloud.SyncRequest.class);
                return mCloud.sync(account, request, files, baseUrl);
            }
            case "GET /v0/account/subscription":
                return account.subscriptions;
            case "POST /v0/account/subscription":
                mCloud.subscribe(account, field(body, "plan"));
                return mCloud.account(account);
            case "GET /v0/market":
                return mCloud.market(account, baseUrl);
            case "POST /v0/market/install": {
                Cloud.Mylet mylet = mCloud.install(account, field(body, "myletRdns"));
                mylet.iconUrl = Cloud.iconUrl(baseUrl, mylet.myletRdns);
                return mylet;
            }
            case "POST /v0/market/uninstall": {
                String rdns = field(body, "myletRdns");
                if (!mCloud.uninstall(account, rdns)) throw new Err(404, "The mylet is not installed: " + rdns);
                return new JsonObject();
            }
            case "PUT /v0/device":
                return mCloud.device(account, field(body, "mac"), field(body, "hardwareVersion"));
            case "GET /v0/stripe/plan":
                return mCloud.plans();
            case "GET /v0/stripe/customer":
                return mCloud.customer(account);
            case "POST /v0/stripe/customer/default-source":
                return mCloud.selectSource(account, field(body, "defaultSource"));
            case "POST /v0/stripe/customer/sources":
                // A token is the payment provider's, which nothing here can ask about.
                throw new Err(400, "No such token: " + field(body, "source"));
            case "GET /v0/tap-image": {
                Map<String, String> params = query(query);
                return mCloud.images(params.get("firmwareVersion"), params.get("hardwareVersion"));
            }
        }
        if (route.startsWith("GET /v0/tap-image/")) {
            byte[] file = mCloud.imageFile(URLDecoder.decode(path.substring(14), "UTF-8"));
            if (file == null) throw new Err(404, "No such image");
            return new Part("application/octet-stream", file);
        }
        Matcher audio = RECORD_AUDIO.matcher(path);
        if (method.equals("GET") && audio.matches()) {
            Cloud.Record record = mCloud.record(account, Long.parseLong(audio.group(1)));
            if (record == null || record.audio == null) throw new Err(404, "No audio for this record");
            return new Part(record.audioType != null ? record.audioType : "audio/wav", record.audio);
        }
        if (route.startsWith("GET /mylet-app/")) {
            return myletPage(account, URLDecoder.decode(path.substring(11), "UTF-8"));
        }
        throw new Err(404, "Not Found");
    }

    /** What WebViewActivity opens: the mylet with the texts of the records that went to it. */
    private Part myletPage(Cloud.Account account, String rdns) {
        Cloud.Mylet mylet = mCloud.installed(account, rdns);
        if (mylet == null) throw new Err(404, "The mylet is not installed: " + rdns);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(mylet.title)).append("</title></head><body><h1>").append(escape(mylet.title)).append("</h1><ul>");
        for (Cloud.Record record : mCloud.recordsOf(account, rdns)) {
            html.append("<li>").append(escape(record.time)).append(": ").append(escape(record.text)).append("</li>");
        }
        return new Part("text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Part icon(String color) throws IOException {
        if (color == null) throw new Err(404, "No such icon");
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(color));
        graphics.fillRoundRect(0, 0, 96, 96, 24, 24);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Part("image/png", out.toByteArray());
    }

    /** A multipart/form-data body's parts by name, the file parts also by file name. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) throw new Err(400, "A multipart body is expected");
        // ISO-8859-1 maps each byte on one character and back.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n--" + boundary.group(1);
        int start = text.indexOf(delimiter.substring(2));
        while (start >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf(delimiter, start);
            if (end < 0 || headersEnd < 0 || headersEnd > end) break;
            Part part = new Part(null, text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            for (String header : text.substring(start, headersEnd).split("\r\n")) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    part.name = attribute(header, "name");
                    part.fileName = attribute(header, "filename");
                } else if (header.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                    part.type = header.substring(13).trim();
                }
            }
            parts.put(part.fileName != null ? part.fileName : part.name, part);
            start = end + 2;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        Matcher matcher = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return matcher.find() ? new String(matcher.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return params;
    }

    /** A field of a JSON body. */
    private static String field(byte[] body, String name) {
        JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** The market, plans, firmware images and seeded account: from the classpath, else from stubs/cloud. */
    private static JsonObject catalog() throws IOException {
        InputStream in = CloudServer.class.getResourceAsStream("catalog.json");
        if (in == null) {
            in = new FileInputStream(System.getProperty("cybedex.cloud.catalog", "stubs/cloud/catalog.json"));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }
}
