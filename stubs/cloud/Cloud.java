// Stand-in for the app's cloud, its stored data and work, in memory: accounts, records with their
// audio, key phrases, installed mylets, associations (a record whose text holds a key phrase of an
// installed mylet goes to it), devices, used transactions, the market and firmware images of
// catalog.json, and the billing part (plans; subscriptions stay unpaid; cards only by a test's call).
package cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

final class Cloud {

    /** 0 success, 1001 an unrecognised record, 1002 an unassociated one (net/model/response/Status). */
    static final class Status {
        int code;
        String message;

        Status(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /** What a sync hands out: the ones changed since a time, deleted ones as tombstones. */
    static class Item {
        String lastUpdateTime;
        Boolean isDeleted = false;
        Status status;
        transient long updated;
    }

    static final class Record extends Item {
        int id, categoryId = 1, providerId, audioCodecId, languageId;
        long marker;
        String time, text;
        JsonObject location;
        transient byte[] audio;
        transient String audioType;
    }

    static final class Mylet extends Item {
        String myletRdns, title, iconUrl, version;
        transient int versionId;
    }

    static final class KeyPhrase extends Item {
        String myletRdns, keyphrase;
        int languageId;
    }

    static final class Association extends Item {
        String myletRdns;
        long recordId;
    }

    static final class Subscription {
        String id;
        long startTime, endTime;
        transient String planId, planName, status;
    }

    static final class Card {
        String id, brand, last4, funding = "credit";
        int exp_month, exp_year;
    }

    static final class Account {
        String name, email, password, defaultSource;
        int usedTrx;
        Subscription subscription;
        final List<Record> records = new ArrayList<>();
        final Map<String, Mylet> mylets = new LinkedHashMap<>();
        final List<KeyPhrase> keyPhrases = new ArrayList<>();
        final List<Association> associations = new ArrayList<>();
        final Map<String, String> devices = new LinkedHashMap<>();
        final List<Subscription> subscriptions = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
        /** The places the phone sent: rows of time, latitude, longitude and altitude. */
        final List<JsonArray> places = new ArrayList<>();
    }

    /** The "data" part of a sync, section by section (net/request, net/model/request). */
    static final class SyncRequest {
        Integer account;
        Changes<RecordCreate, Long> records;
        Changes<Object, String> mylets;
        Changes<Association, Association> recordMylets;
        Changes<KeyPhrase, KeyPhrase> myletKeyphrases;
        Places location;
    }

    static final class Places {
        List<JsonArray> create = new ArrayList<>();
    }

    static final class Changes<C, D> {
        String lastUpdateTime;
        List<C> create = new ArrayList<>();
        List<RecordUpdate> update = new ArrayList<>();
        List<D> delete = new ArrayList<>();
    }

    static final class RecordCreate {
        long marker;
        int languageId, providerId, audioCodecId;
        List<String> texts;
        JsonObject location;
        String time, audioFileName;
    }

    static final class RecordUpdate {
        long id;
        String text;
    }

    private final Gson mGson = new Gson();
    private final JsonObject mCatalog;
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, byte[]> mImageFiles = new LinkedHashMap<>();
    private int mNextRecordId = 1;
    private long mLastStamp;

    Cloud(JsonObject catalog) {
        mCatalog = catalog;
        for (JsonElement e : catalog.getAsJsonArray("images")) {
            JsonObject image = e.getAsJsonObject();
            String version = image.get("version").getAsString();
            byte[] data = firmware(image.get("id").getAsString() + version, image.get("length").getAsInt());
            image.addProperty("metadata", metadata(data, version, image.get("imageType").getAsInt()));
            mImageFiles.put(image.get("id").getAsString(), data);
        }
        for (JsonElement e : catalog.getAsJsonArray("accounts")) {
            JsonObject seed = e.getAsJsonObject();
            String email = seed.get("email").getAsString();
            Account account = register(seed.get("name").getAsString(), email, seed.get("password").getAsString());
            for (JsonElement rdns : seed.getAsJsonArray("mylets")) install(account, rdns.getAsString());
            for (JsonElement k : seed.getAsJsonArray("keyphrases")) addKeyPhrase(account, mGson.fromJson(k, KeyPhrase.class));
        }
    }

    // ---- accounts and devices

    synchronized Account register(String name, String email, String password) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            throw new CloudServer.Err(400, "Email and password are required");
        }
        if (find(email) != null) throw new CloudServer.Err(409, "An account with this email already exists");
        Account account = new Account();
        account.name = name;
        account.email = email.trim();
        account.password = password;
        mAccounts.put(account.email.toLowerCase(Locale.ROOT), account);
        return account;
    }

    /** The app logs in with the email as user name; answers the account's key for its tickets. */
    synchronized String login(String email, String password) {
        Account a = email == null ? null : find(email);
        if (a == null || !a.password.equals(password)) throw new CloudServer.Err(400, "Invalid email or password");
        return a.email.toLowerCase(Locale.ROOT);
    }

    synchronized Account find(String email) {
        return mAccounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    synchronized JsonObject account(Account a) {
        JsonObject o = new JsonObject();
        if (a.subscription != null) {
            o.addProperty("actualSubscriptionId", a.subscription.id);
            o.addProperty("actualPlanId", a.subscription.planId);
            o.addProperty("actualPlanName", a.subscription.planName);
            o.addProperty("actualSubscriptionStatus", a.subscription.status);
        }
        o.addProperty("usedTrxCount", a.usedTrx);
        o.addProperty("allowedTrxCount", allowedTrx(a));
        return o;
    }

    /** Only a paid (active) subscription gives its plan's transactions. */
    private int allowedTrx(Account a) {
        if (a.subscription == null || !"active".equals(a.subscription.status)) return 0;
        return plan(a.subscription.planId).getAsJsonObject("metadata").get("countTransactions").getAsInt();
    }

    /** Answers the account's taps: mac to hardware version. */
    synchronized Map<String, String> device(Account a, String mac, String hardwareVersion) {
        if (mac == null || mac.isEmpty()) throw new CloudServer.Err(400, "mac is required");
        a.devices.put(mac, hardwareVersion);
        return a.devices;
    }

    // ---- sync: key phrases, mylets, records, associations, account

    /** Each section answers what changed since its lastUpdateTime, this call's changes included. */
    synchronized JsonObject sync(Account a, SyncRequest request, Map<String, CloudServer.Part> files, String baseUrl) {
        long before = mLastStamp;
        JsonObject answer = new JsonObject();
        List<Association> made = new ArrayList<>();
        if (request.location != null) a.places.addAll(request.location.create);
        Changes<KeyPhrase, KeyPhrase> keyPhrases = request.myletKeyphrases;
        if (keyPhrases != null) {
            for (KeyPhrase k : keyPhrases.create) addKeyPhrase(a, k);
            for (KeyPhrase k : keyPhrases.delete) tombstone(keyPhrase(a, k.myletRdns, k.keyphrase, k.languageId));
            answer.add("myletKeyphrases", since(a.keyPhrases, keyPhrases.lastUpdateTime, before));
        }
        if (request.mylets != null) {
            for (String rdns : request.mylets.delete) uninstall(a, rdns);
            for (Mylet mylet : a.mylets.values()) mylet.iconUrl = iconUrl(baseUrl, mylet.myletRdns);
            answer.add("mylets", since(a.mylets.values(), request.mylets.lastUpdateTime, before));
        }
        Changes<RecordCreate, Long> records = request.records;
        if (records != null) {
            for (RecordCreate c : records.create) create(a, c, files, made);
            for (RecordUpdate u : records.update) {
                Record r = record(a, u.id);
                if (r == null) continue;
                r.text = u.text;
                r.status = associate(a, r, made) > 0 ? new Status(0, null) : null;
                touch(r);
            }
            for (Long id : records.delete) {
                Record r = record(a, id);
                if (r == null) continue;
                r.audio = null;
                tombstone(r);
                for (Association as : a.associations) {
                    if (as.recordId == r.id) tombstone(as);
                }
            }
            answer.add("records", since(a.records, records.lastUpdateTime, before));
        }
        Changes<Association, Association> associations = request.recordMylets;
        if (associations != null) {
            for (Association as : associations.create) {
                if (record(a, as.recordId) != null) link(a, as.recordId, as.myletRdns, null);
            }
            for (Association as : associations.delete) tombstone(association(a, as.recordId, as.myletRdns));
            answer.add("recordMylets", since(a.associations, associations.lastUpdateTime, before));
        } else if (!made.isEmpty()) {
            answer.add("recordMylets", mGson.toJsonTree(made));
        }
        if (request.account != null && request.account == 1) answer.add("account", account(a));
        return answer;
    }

    /**
     * A record with text, a recogniser and transactions left is a recognised one: it counts one
     * transaction and goes to each installed mylet whose key phrase (in its language) it holds.
     */
    private void create(Account a, RecordCreate c, Map<String, CloudServer.Part> files, List<Association> made) {
        Record r = new Record();
        r.id = mNextRecordId++;
        r.marker = c.marker;
        r.languageId = c.languageId;
        r.providerId = c.providerId;
        r.audioCodecId = c.audioCodecId;
        r.location = c.location;
        long time = parse(c.time);
        r.time = format(time > 0 ? time : System.currentTimeMillis());
        r.text = c.texts == null || c.texts.isEmpty() ? null : c.texts.get(0);
        CloudServer.Part audio = c.audioFileName != null && files.containsKey(c.audioFileName) ? files.get(c.audioFileName)
                : files.size() == 1 ? files.values().iterator().next() : null;
        if (audio != null) {
            r.audio = audio.data;
            r.audioType = audio.type;
        }
        a.records.add(r);
        if (r.text == null || r.text.trim().isEmpty() || r.providerId == 0) {
            r.status = new Status(1001, "The record was not recognized");
        } else if (a.usedTrx >= allowedTrx(a)) {
            r.status = new Status(1001, "The record was not recognized: all the transactions of the plan are used");
        } else {
            a.usedTrx++;
            r.status = associate(a, r, made) > 0 ? new Status(0, null)
                    : new Status(1002, "The record went to no mylet: it holds none of their key phrases");
        }
        touch(r);
    }

    private int associate(Account a, Record r, List<Association> made) {
        int count = 0;
        String text = r.text == null ? "" : r.text.toLowerCase(Locale.ROOT);
        for (KeyPhrase k : a.keyPhrases) {
            Mylet mylet = installed(a, k.myletRdns);
            if (k.isDeleted || mylet == null || k.languageId != r.languageId || k.keyphrase == null
                    || k.keyphrase.trim().isEmpty() || !text.contains(k.keyphrase.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            Association as = link(a, r.id, k.myletRdns, new Status(0, "The record went to " + mylet.title));
            if (as != null) {
                made.add(as);
                count++;
            }
        }
        return count;
    }

    /** Null when the record goes to that mylet already. */
    private Association link(Account a, long recordId, String rdns, Status status) {
        Association as = association(a, recordId, rdns);
        if (as != null && !as.isDeleted) return null;
        if (as == null) {
            as = new Association();
            as.recordId = recordId;
            as.myletRdns = rdns;
            a.associations.add(as);
        }
        as.isDeleted = false;
        as.status = status;
        touch(as);
        return as;
    }

    private void addKeyPhrase(Account a, KeyPhrase k) {
        KeyPhrase old = keyPhrase(a, k.myletRdns, k.keyphrase, k.languageId);
        if (old == null) {
            old = new KeyPhrase();
            old.myletRdns = k.myletRdns;
            old.keyphrase = k.keyphrase;
            old.languageId = k.languageId;
            a.keyPhrases.add(old);
        }
        old.isDeleted = false;
        touch(old);
    }

    private static KeyPhrase keyPhrase(Account a, String rdns, String phrase, int languageId) {
        for (KeyPhrase k : a.keyPhrases) {
            if (k.languageId == languageId && Objects.equals(k.myletRdns, rdns) && Objects.equals(k.keyphrase, phrase)) return k;
        }
        return null;
    }

    private static Association association(Account a, long recordId, String rdns) {
        for (Association as : a.associations) {
            if (as.recordId == recordId && Objects.equals(as.myletRdns, rdns)) return as;
        }
        return null;
    }

    synchronized Record record(Account a, long id) {
        for (Record r : a.records) {
            if (r.id == id && !r.isDeleted) return r;
        }
        return null;
    }

    synchronized List<Record> recordsOf(Account a, String rdns) {
        List<Record> records = new ArrayList<>();
        for (Association as : a.associations) {
            Record r = as.isDeleted || !as.myletRdns.equals(rdns) ? null : record(a, as.recordId);
            if (r != null) records.add(r);
        }
        return records;
    }

    // ---- market and mylets

    synchronized JsonArray market(Account a, String baseUrl) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mCatalog.getAsJsonArray("market")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("color");
            String rdns = o.get("myletRdns").getAsString();
            o.addProperty("iconUrl", iconUrl(baseUrl, rdns));
            Mylet mylet = installed(a, rdns);
            o.addProperty("isOwned", mylet != null);
            if (mylet != null) {
                JsonObject my = new JsonObject();
                my.addProperty("versionId", mylet.versionId);
                my.addProperty("version", mylet.version);
                o.add("my", my);
            }
            list.add(o);
        }
        return list;
    }

    synchronized Mylet install(Account a, String rdns) {
        JsonObject entry = marketEntry(rdns);
        if (entry == null) throw new CloudServer.Err(404, "No such mylet: " + rdns);
        Mylet mylet = a.mylets.get(rdns);
        if (mylet == null) {
            mylet = new Mylet();
            mylet.myletRdns = rdns;
            a.mylets.put(rdns, mylet);
        }
        mylet.title = entry.get("title").getAsString();
        mylet.version = entry.get("version").getAsString();
        mylet.versionId = entry.get("versionId").getAsInt();
        mylet.isDeleted = false;
        touch(mylet);
        return mylet;
    }

    synchronized boolean uninstall(Account a, String rdns) {
        Mylet mylet = installed(a, rdns);
        tombstone(mylet);
        return mylet != null;
    }

    synchronized Mylet installed(Account a, String rdns) {
        Mylet mylet = a.mylets.get(rdns);
        return mylet == null || mylet.isDeleted ? null : mylet;
    }

    /** Icons are no signed calls, so they sit outside /v0 and the Hawk check. */
    static String iconUrl(String baseUrl, String rdns) {
        return baseUrl + "/mylet-icon/" + rdns + ".png";
    }

    String color(String rdns) {
        JsonObject entry = marketEntry(rdns);
        return entry == null ? null : entry.get("color").getAsString();
    }

    private JsonObject marketEntry(String rdns) {
        return byId(mCatalog.getAsJsonArray("market"), "myletRdns", rdns);
    }

    // ---- billing stand-in

    JsonArray plans() {
        return mCatalog.getAsJsonArray("plans");
    }

    private JsonObject plan(String planId) {
        return byId(plans(), "id", planId);
    }

    /**
     * The new subscription becomes the account's one and starts a new count of transactions; it
     * stays unpaid until a test's own setPaid.
     */
    synchronized void subscribe(Account a, String planId) {
        JsonObject plan = plan(planId);
        if (plan == null) throw new CloudServer.Err(400, "No such plan: " + planId);
        Subscription s = new Subscription();
        s.id = "sub_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
        s.planId = planId;
        s.planName = plan.get("name").getAsString();
        s.status = "unpaid";
        s.startTime = System.currentTimeMillis() / 1000;
        s.endTime = s.startTime + 30 * 24 * 3600;
        a.subscriptions.add(s);
        a.subscription = s;
        a.usedTrx = 0;
    }

    synchronized JsonObject customer(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("default_source", a.defaultSource);
        JsonObject sources = new JsonObject();
        sources.add("data", mGson.toJsonTree(a.cards));
        o.add("sources", sources);
        return o;
    }

    synchronized JsonObject selectSource(Account a, String cardId) {
        for (Card card : a.cards) {
            if (card.id.equals(cardId)) {
                a.defaultSource = cardId;
                return customer(a);
            }
        }
        throw new CloudServer.Err(400, "No such source: " + cardId);
    }

    synchronized Card addCard(Account a, String brand, String last4, int expMonth, int expYear) {
        Card card = new Card();
        card.id = "card_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
        card.brand = brand;
        card.last4 = last4;
        card.exp_month = expMonth;
        card.exp_year = expYear;
        a.cards.add(card);
        if (a.defaultSource == null) a.defaultSource = card.id;
        return card;
    }

    // ---- firmware images

    /** The images for the tap's hardware (all when not given) other than the one it runs. */
    JsonArray images(String firmwareVersion, String hardwareVersion) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mCatalog.getAsJsonArray("images")) {
            JsonObject o = e.getAsJsonObject();
            if ((hardwareVersion == null || o.get("hardwareVersion").getAsString().equals(hardwareVersion))
                    && !o.get("version").getAsString().equals(firmwareVersion)) {
                JsonObject image = new JsonObject();
                for (String key : new String[]{"id", "metadata", "time", "version"}) image.add(key, o.get(key));
                list.add(image);
            }
        }
        return list;
    }

    byte[] imageFile(String id) {
        return mImageFiles.get(id);
    }

    /** Made-up image bytes, whole 16-byte blocks, the same each time for the same image. */
    private static byte[] firmware(String seed, int length) {
        try {
            byte[] data = new byte[(length + 15) / 16 * 16];
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] block = seed.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i += 32) {
                block = sha.digest(block);
                System.arraycopy(block, 0, data, i, Math.min(32, data.length - i));
            }
            return data;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 12 bytes ImageMetadataMessage parses, in hex: CRC-16, version, type, start 0, length. */
    private static String metadata(byte[] data, String version, int imageType) {
        int crc = 0xffff;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
        }
        String[] v = version.split("\\.");
        int[] bytes = {crc, crc >> 8, Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]),
                imageType, 0, 0, 0, data.length, data.length >> 8, data.length >> 16};
        StringBuilder hex = new StringBuilder();
        for (int b : bytes) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    // ---- helpers

    private static JsonObject byId(JsonArray list, String key, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray since(Iterable<? extends Item> items, String lastUpdateTime, long before) {
        long since = Math.min(parse(lastUpdateTime), before);
        JsonArray list = new JsonArray();
        for (Item item : items) {
            if (item.updated > since) list.add(mGson.toJsonTree(item));
        }
        return list;
    }

    private void tombstone(Item item) {
        if (item == null || item.isDeleted) return;
        item.isDeleted = true;
        item.status = null;
        touch(item);
    }

    /** Every change gets its own, later time, so "changed since" misses none. */
    private void touch(Item item) {
        mLastStamp = Math.max(System.currentTimeMillis(), mLastStamp + 1);
        item.updated = mLastStamp;
        item.lastUpdateTime = format(mLastStamp);
    }

    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String format(long millis) {
        return serverFormat().format(millis);
    }

    /** The server's own time format, or milliseconds; 0 for none. */
    static long parse(String time) {
        if (time == null || time.isEmpty()) return 0;
        if (time.matches("\\d+")) return Long.parseLong(time);
        try {
            return serverFormat().parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
