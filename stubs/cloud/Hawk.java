// Stand-in for the app's cloud, sign-in part: the Oz-style tickets it issues and the Hawk 1
// Authorization header check ("Bad mac", "Invalid grant", "Stale timestamp") against them.
package cloud;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the app's fixed credentials, plus a concurrent map of the tickets it issues keyed by
 * random id; issue adds a ticket, revoke drops a user's tickets, and verify looks up the header's
 * id among them. verify rebuilds the Hawk 1 normalized string from the header attributes, the
 * request method and resource, and the Host header, using port 80 when Host names none. It
 * compares the HMAC first, then checks the clock skew, and checks expiry only when not reissuing.
 */
final class Hawk {

    /** How far a request's ts may be from the server's clock, in seconds. */
    static final long ALLOWED_SKEW = 60;

    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** What /oz/app, /oz/reissue and the login answer; user is null for the app's own tickets. */
    static final class Ticket {
        String id;
        String app;
        long exp;
        String key;
        String algorithm;
        transient String user;
    }

    private final Ticket mAppCredentials = new Ticket();
    private final Map<String, Ticket> mTickets = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    volatile long ticketLifetime = 60 * 60 * 1000L;

    Hawk(String appId, String appKey, String appAlgorithm) {
        mAppCredentials.id = appId;
        mAppCredentials.app = appId;
        mAppCredentials.key = appKey;
        mAppCredentials.algorithm = appAlgorithm;
        mAppCredentials.exp = Long.MAX_VALUE;
    }

    boolean isAppCredentials(Ticket ticket) {
        return ticket == mAppCredentials;
    }

    Ticket issue(String user) {
        Ticket ticket = new Ticket();
        ticket.id = random();
        ticket.app = mAppCredentials.id;
        ticket.exp = System.currentTimeMillis() + ticketLifetime;
        ticket.key = random();
        ticket.algorithm = "sha256";
        ticket.user = user;
        mTickets.put(ticket.id, ticket);
        return ticket;
    }

    /** After this every ticket of the user answers "Invalid grant". */
    void revoke(String user) {
        mTickets.values().removeIf(ticket -> user.equals(ticket.user));
    }

    /**
     * Checks the header the standard Hawk way (MAC first, then the timestamp) and returns the
     * credentials it was signed with. An expired ticket is only good for a reissue.
     */
    Ticket verify(String header, String method, String resource, String hostHeader, boolean allowExpired) {
        if (header == null || !header.startsWith("Hawk ")) {
            throw new CloudServer.Err(401, "Missing authentication");
        }
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(header.substring(5));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2));
        }
        String id = attributes.get("id");
        String ts = attributes.get("ts");
        String nonce = attributes.get("nonce");
        String mac = attributes.get("mac");
        if (id == null || ts == null || nonce == null || mac == null || !ts.matches("\\d+")) {
            throw new CloudServer.Err(400, "Bad header format");
        }
        Ticket ticket = id.equals(mAppCredentials.id) ? mAppCredentials : mTickets.get(id);
        if (ticket == null) {
            throw new CloudServer.Err(401, "Invalid grant");
        }

        String host = hostHeader == null ? "" : hostHeader;
        String port = "80";
        int colon = host.lastIndexOf(':');
        if (colon > host.lastIndexOf(']')) {
            port = host.substring(colon + 1);
            host = host.substring(0, colon);
        }
        String ext = attributes.getOrDefault("ext", "").replace("\\", "\\\\").replace("\n", "\\n");
        String normalized = "hawk.1.header\n" + ts + "\n" + nonce + "\n" + method.toUpperCase() + "\n"
                + resource + "\n" + host.toLowerCase() + "\n" + port + "\n"
                + attributes.getOrDefault("hash", "") + "\n" + ext + "\n"
                + (attributes.containsKey("app") ? attributes.get("app") + "\n" + attributes.getOrDefault("dlg", "") + "\n" : "");
        if (!mac.equals(mac(ticket, normalized))) {
            throw new CloudServer.Err(401, "Bad mac");
        }

        long now = System.currentTimeMillis();
        if (Math.abs(Long.parseLong(ts) - now / 1000) > ALLOWED_SKEW) {
            Map<String, Object> stale = new HashMap<>();
            stale.put("ts", now / 1000);
            stale.put("error", "Stale timestamp");
            throw new CloudServer.Err(401, "Stale timestamp", stale);
        }
        if (!allowExpired && ticket.exp <= now) {
            throw new CloudServer.Err(401, "Expired ticket");
        }
        return ticket;
    }

    private static String mac(Ticket ticket, String normalized) {
        try {
            String algorithm = "sha1".equals(ticket.algorithm) ? "HmacSHA1" : "HmacSHA256";
            Mac hmac = Mac.getInstance(algorithm);
            hmac.init(new SecretKeySpec(ticket.key.getBytes(StandardCharsets.UTF_8), algorithm));
            return Base64.getEncoder().encodeToString(hmac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String random() {
        byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
