// Stand-in for the app's backend API server (api.example and referrals.example), run in tests.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * In-memory API server on https://127.0.0.1:3001 for both host names. {@link #start()} also makes
 * the JVM trust its certificate. Replies follow the app's reqres classes; failures are HTTP 200
 * with a status other than STATUSOK.
 */
public final class StubServer extends Dispatcher {

    public static final class User {
        public final String userid;
        public String usercode, everminderid, serialid;
        User(String userid) { this.userid = userid; }
    }

    /** A person in a user's list; the user's own entry is the one named by User.everminderid. */
    public static final class Everminder {
        public final String everminderid, owner;
        public String firstname = "", lastname = "", ccode, phone, contactid;
        Everminder(String id, String owner) { everminderid = id; this.owner = owner; }
    }

    public static final class Event {
        public final String eventid, owner;
        public String eventtype, name, year, month, day;
        public boolean recurring;
        public List<String> everlist = new ArrayList<>();
        Event(String id, String owner) { eventid = id; this.owner = owner; }
    }

    public static final class Group {
        public final String groupid;
        public String groupname;
        public final List<String> members = new ArrayList<>();
        public final Set<String> admins = new LinkedHashSet<>();
        Group(String id) { groupid = id; }
    }

    public static final class Notification {
        public final String id, userid, type, text;
        public final long date;
        public List<String> everminders = new ArrayList<>();
        public String eventid, eventtype, wishid, fromeverminderid, groupId;
        public int fromuserid;
        Notification(String id, String userid, String type, String text, long date) {
            this.id = id; this.userid = userid; this.type = type; this.text = text; this.date = date;
        }
    }

    public static final class Wish {
        public final String wishid, fromuserid, eventid, wishtext;
        public String wishpic;
        public final List<String> to = new ArrayList<>();
        Wish(String id, String from, String eventid, String text) { wishid = id; fromuserid = from; this.eventid = eventid; wishtext = text; }
    }

    private static final String BASE = "https://api.example:3001/", OK = "STATUSOK", VERSION = "0.1.0";
    private static final String DEFAULT_COUNTRY = "United States";
    private static final Map<String, String> COUNTRIES = new LinkedHashMap<>();
    static {
        String[] t = {"Australia", "61", "Brazil", "55", "Canada", "1", "France", "33", "Germany", "49",
                "India", "91", "Israel", "972", "Italy", "39", "Japan", "81", "Mexico", "52",
                "Netherlands", "31", "Spain", "34", "United Kingdom", "44", "United States", "1"};
        for (int i = 0; i < t.length; i += 2) COUNTRIES.put(t[i], t[i + 1]);
    }

    private static StubServer instance;
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private MockWebServer web;
    private int nextId = 1;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Everminder> evers = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Notification> notes = new ArrayList<>();
    private final Map<String, Wish> wishes = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>(), sms = new LinkedHashMap<>(), deviceIds = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> referrals = new HashMap<>();
    private final Map<String, Map<String, String>> deviceInfo = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonArray> contacts = new HashMap<>();
    private final Set<String> reminded = new HashSet<>();

    // The request being handled (dispatch is synchronized).
    private HttpUrl url;
    private final Map<String, String> form = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private String body;

    private StubServer() {}

    /** Starts the server once per JVM (later calls return the same one) and installs trust in its certificate. */
    public static synchronized StubServer start() {
        if (instance != null) return instance;
        try {
            HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).commonName("stub root").build();
            HeldCertificate cert = new HeldCertificate.Builder().signedBy(root).commonName("api.example")
                    .addSubjectAlternativeName("api.example").addSubjectAlternativeName("referrals.example")
                    .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
            HandshakeCertificates serverCerts = new HandshakeCertificates.Builder().heldCertificate(cert, root.certificate()).build();
            HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(root.certificate()).build();
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(null, null);
            ks.setCertificateEntry("stubroot", root.certificate());
            File f = File.createTempFile("stub-truststore", ".jks");
            f.deleteOnExit();
            try (OutputStream o = new FileOutputStream(f)) { ks.store(o, "changeit".toCharArray()); }
            System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "JKS");
            SSLContext.setDefault(trust.sslContext());
            HttpsURLConnection.setDefaultSSLSocketFactory(trust.sslSocketFactory());
            LOG.setLevel(java.util.logging.Level.WARNING);
            StubServer s = new StubServer();
            s.web = new MockWebServer();
            s.web.useHttps(serverCerts.sslSocketFactory(), false);
            s.web.setDispatcher(s);
            s.web.start(InetAddress.getByName("127.0.0.1"), 3001);
            // One handshake now sets up the JDK's TLS classes before a test sandbox adds its own
            // security provider, under which they fail to initialize.
            new java.net.URL("https://127.0.0.1:3001/getCountryCodes").openStream().close();
            return instance = s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start on 127.0.0.1:3001", e);
        }
    }

    /** Forgets everything the server holds. */
    public synchronized void reset() {
        users.clear(); evers.clear(); events.clear(); groups.clear(); notes.clear(); wishes.clear();
        codes.clear(); sms.clear(); deviceIds.clear(); referrals.clear(); deviceInfo.clear();
        files.clear(); contacts.clear(); reminded.clear();
        try { while (web.takeRequest(1, TimeUnit.MILLISECONDS) != null) { } } catch (InterruptedException ignored) { }
    }

    // ---- for tests ----

    /** The last SMS "sent" to a phone number (national or with its country code, any punctuation), or null. */
    public synchronized String lastSms(String phone) {
        String d = phone.replaceAll("\\D", ""), found = null;
        for (Map.Entry<String, String> e : sms.entrySet()) if (!d.isEmpty() && e.getKey().endsWith(d)) found = e.getValue();
        return found;
    }

    /** Stores a referral that GET /getReferralInfo?id= returns; gives its id. */
    public synchronized String createReferral(String firstname, String lastname, String hostname, String ccode,
                                              String phonenumber, Integer month, Integer day, Integer year) {
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        referrals.put(id, m("firstname", firstname, "lastname", lastname, "hostname", hostname, "ccode", ccode,
                "phonenumber", phonenumber, "month", month, "day", day, "year", year));
        return id;
    }

    /** Registers a user as /register would after a right code (another person for a test). */
    public synchronized User createUser(String firstname, String lastname, String ccode, String phonenumber,
                                        String year, String month, String day) {
        String[] ph = phone(phonenumber, ccode);
        if (ph == null) throw new IllegalArgumentException("bad phone " + phonenumber);
        return register(ph, firstname, lastname, year, month, day, null);
    }

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }
    /** Everminders a user made, their own one included. */
    public synchronized List<Everminder> everminders(String userid) {
        List<Everminder> l = new ArrayList<>();
        for (Everminder e : evers.values()) if (e.owner.equals(userid)) l.add(e);
        return l;
    }
    public synchronized List<Event> events() { return new ArrayList<>(events.values()); }
    public synchronized List<Group> groups() { return new ArrayList<>(groups.values()); }
    public synchronized List<Notification> notifications(String userid) {
        List<Notification> l = new ArrayList<>();
        for (Notification n : notes) if (n.userid.equals(userid)) l.add(n);
        return l;
    }
    public synchronized List<Wish> wishes() { return new ArrayList<>(wishes.values()); }
    /** Push tokens from /sendDeviceid, by userid (or serialid before login). */
    public synchronized Map<String, String> deviceIds() { return new LinkedHashMap<>(deviceIds); }
    /** /sendDeviceInfo query parameters, by serialid. */
    public synchronized Map<String, Map<String, String>> deviceInfo() { return new LinkedHashMap<>(deviceInfo); }
    /** Uploaded picture bytes by path, e.g. "profiles/12.png", or null. */
    public synchronized byte[] file(String path) { return files.get(path); }

    // ---- HTTP ----

    private static final class Fail extends RuntimeException {
        final Object status;
        Fail(Object status) { super(String.valueOf(status), null, false, false); this.status = status; }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest r) {
        url = r.getRequestUrl();
        String p = url.encodedPath();
        if (r.getMethod().equals("GET") && (p.startsWith("/profiles/") || p.startsWith("/wishpics/"))) {
            byte[] b = files.get(p.substring(1));
            return b == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(b));
        }
        form.clear(); uploads.clear();
        body = r.getBody().clone().readUtf8();
        String type = r.getHeader("Content-Type");
        if (type != null && type.startsWith("multipart/")) parseMultipart(type, r.getBody().clone().readByteArray());
        Object out;
        try {
            Map<String, Object> reply = handle(p);
            if (reply == null) return new MockResponse().setResponseCode(404);
            out = reply;
        } catch (Fail f) {
            out = m("status", f.status, "version", VERSION);
        } catch (RuntimeException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(out));
    }

    private void parseMultipart(String type, byte[] bytes) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String headers = part.substring(0, h), value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!nm.find()) continue;
            byte[] v = value.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) uploads.put(nm.group(1), v);
            else form.put(nm.group(1), new String(v, StandardCharsets.UTF_8));
        }
    }

    private String q(String name) {
        String v = url.queryParameter(name);
        return v != null ? v : form.get(name);
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m("status", OK, "version", VERSION);
        map.putAll(m(kv));
        return map;
    }

    private String id() { return String.valueOf(nextId++); }

    private User me() {
        User u = users.get(q("userid"));
        if (u == null || !u.usercode.equals(q("usercode"))) throw new Fail("NOSUCHUSER");
        return u;
    }

    private Map<String, Object> handle(String p) {
        switch (p) {
            case "/getCountryCodes":
                return ok("country", DEFAULT_COUNTRY, "countryCodes", COUNTRIES);
            case "/sendCellInfo": {
                String[] ph = validPhone(q("phonenumber"), q("ccode"));
                String code = String.format("%04d", random.nextInt(10000)), hash = q("hashcode");
                codes.put(ph[0] + ph[1], code);
                sms.remove(ph[0] + ph[1]);
                sms.put(ph[0] + ph[1], "Enter the code: " + code + (hash == null ? "" : "\n" + hash));
                return ok();
            }
            case "/register": {
                String[] ph = validPhone(q("phonenumber"), q("ccode"));
                String code = codes.get(ph[0] + ph[1]);
                if (code == null || !code.equals(q("verifycode"))) return ok("everminderid", "");
                codes.remove(ph[0] + ph[1]);
                User u = register(ph, q("firstname"), q("lastname"), q("year"), q("month"), q("day"), q("serialid"));
                return ok("userid", u.userid, "usercode", u.usercode, "everminderid", u.everminderid);
            }
            case "/sendDeviceid": {
                User u = users.get(q("userid"));
                boolean in = u != null && u.usercode.equals(q("usercode"));
                deviceIds.put(in ? u.userid : q("serialid"), q("deviceid"));
                return ok();
            }
            case "/sendDeviceInfo": {
                Map<String, String> info = new LinkedHashMap<>();
                for (String n : url.queryParameterNames()) if (!n.equals("usercode")) info.put(n, url.queryParameter(n));
                deviceInfo.put(q("serialid"), info);
                return ok();
            }
            case "/sendErrorInfo":
                return ok();
            case "/getReferralInfo": {
                Map<String, Object> ref = referrals.get(q("id"));
                if (ref == null) return ok("status", "NOSUCHIDENTIFIER");
                Map<String, Object> out = ok();
                out.putAll(ref);
                return out;
            }
            case "/profilepic": {
                Everminder e = mine(me(), q("everminderid"));
                byte[] pic = uploads.get("profilepic");
                if (pic == null) throw new Fail("no picture");
                files.put("profiles/" + e.everminderid + ".png", pic);
                return ok();
            }
            case "/getEverminders": {
                User me = me();
                List<Object> l = new ArrayList<>();
                for (Everminder e : everminders(me.userid)) {
                    Event b = birthday(e);
                    l.add(m("firstname", e.firstname, "lastname", e.lastname, "everminderid", e.everminderid,
                            "member", member(e), "missing", b == null, "pic", pic(e), "ismyuser", e.everminderid.equals(me.everminderid),
                            "year", b == null ? null : b.year, "month", b == null ? null : b.month, "day", b == null ? null : b.day));
                }
                return ok("everminders", l);
            }
            case "/getInviteData": {
                User me = me();
                return ok("sms", invite(mine(me, q("everminderid")), me));
            }
            case "/addVelviren":
            case "/editVelviren":
                return saveEverminder(me(), p.equals("/editVelviren"));
            case "/deleteVelviren": {
                User me = me();
                Everminder e = mine(me, q("everminderid"));
                if (e.everminderid.equals(me.everminderid)) throw new Fail("cannot delete your own user");
                evers.remove(e.everminderid);
                files.remove("profiles/" + e.everminderid + ".png");
                for (Iterator<Event> it = events.values().iterator(); it.hasNext(); ) {
                    Event ev = it.next();
                    if (ev.everlist.remove(e.everminderid) && ev.everlist.isEmpty()) it.remove();
                }
                for (Group g : groups.values()) g.members.remove(e.everminderid);
                return ok();
            }
            case "/GetVelvirenInfo": {
                User me = me();
                Everminder e = evers.get(q("everminderid"));
                if (e == null) throw new Fail("NOSUCHEVERMINDERID");
                User linked = linked(e), owner = users.get(e.owner);
                Everminder src = owner == null ? null : evers.get(owner.everminderid);
                List<Object> gl = new ArrayList<>(), el = new ArrayList<>();
                for (Group g : groups.values())
                    if (hasUser(g, me) && (g.members.contains(e.everminderid) || linked != null && hasUser(g, linked))) gl.add(m("groupid", g.groupid, "groupname", g.groupname));
                for (Event ev : events.values())
                    if (ev.everlist.contains(e.everminderid))
                        el.add(m("eventid", ev.eventid, "eventtype", ev.eventtype, "nameOfEvent", title(ev), "everlist", ev.everlist,
                                "year", ev.year, "month", ev.month, "day", ev.day, "isRecurring", ev.recurring, "editable", ev.owner.equals(me.userid)));
                return ok("firstname", e.firstname, "lastname", e.lastname, "phonenumber", e.phone, "ccode", e.ccode,
                        "formatted", e.phone == null ? null : "+" + e.ccode + " " + e.phone, "pic", pic(e), "groups", gl, "events", el,
                        "ismyuser", e.everminderid.equals(me.everminderid), "member", member(e), "userid", linked == null ? null : linked.userid,
                        "sourceuserid", e.owner, "sourceFirstName", src == null ? "" : src.firstname, "sourceLastName", src == null ? "" : src.lastname);
            }
            case "/addEvent":
            case "/editEvent": {
                User me = me();
                boolean edit = p.equals("/editEvent");
                Event ev = edit ? events.get(q("eventid")) : null;
                if (edit && (ev == null || !ev.owner.equals(me.userid))) throw new Fail("no such eventid");
                String type = q("eventtype");
                if (!Arrays.asList("birthday", "anniversary", "other").contains(type)) throw new Fail("invalid eventtype");
                List<String> list = new ArrayList<>();
                for (String s : String.valueOf(q("everlist")).split(","))
                    if (!blank(s) && !list.contains(s.trim())) list.add(s.trim());
                if (list.isEmpty()) throw new Fail("EVERMINDERIDNOTEXIST");
                for (String s : list) if (!evers.containsKey(s)) throw new Fail("EVERMINDERIDNOTEXIST");
                if (date(blank(q("year")) ? null : q("year"), q("month"), q("day")) == null) throw new Fail("invalid date");
                if (!edit) {
                    ev = new Event(id(), me.userid);
                    events.put(ev.eventid, ev);
                }
                ev.eventtype = type; ev.name = q("name"); ev.year = blank(q("year")) ? null : q("year");
                ev.month = q("month"); ev.day = q("day"); ev.recurring = "true".equals(q("recurring")); ev.everlist = list;
                return edit ? ok() : ok("eventid", ev.eventid);
            }
            case "/deleteEvent": {
                Event ev = events.get(q("eventid"));
                if (ev == null || !ev.owner.equals(me().userid)) throw new Fail("no such eventid");
                events.remove(ev.eventid);
                return ok();
            }
            case "/getEvent": {
                User me = me();
                Event ev = events.get(q("eventid"));
                if (ev == null) throw new Fail("no such eventid");
                return ok("event", m("eventid", ev.eventid, "nameOfEvent", title(ev), "eventtype", ev.eventtype, "month", ev.month,
                        "day", ev.day, "year", ev.year, "everlist", ev.everlist, "names", names(ev), "editable", ev.owner.equals(me.userid)));
            }
            case "/getEvents": {
                User me = me();
                List<Object> l = new ArrayList<>();
                for (Event ev : visibleEvents(me)) l.add(eventJson(ev, me));
                return ok("events", l);
            }
            case "/createGroup": {
                User me = me();
                String name = q("groupname");
                if (blank(name)) throw new Fail("invalid groupname");
                checkGroupName(me, name, null);
                Group g = new Group(id());
                g.groupname = name;
                g.members.add(me.everminderid);
                g.admins.add(me.userid);
                groups.put(g.groupid, g);
                return ok("groupid", g.groupid);
            }
            case "/editGroup": {
                User me = me();
                Group g = adminGroup(me);
                if (blank(q("groupname"))) throw new Fail("invalid groupname");
                checkGroupName(me, q("groupname"), g);
                g.groupname = q("groupname");
                return ok();
            }
            case "/deleteGroup":
                groups.remove(adminGroup(me()).groupid);
                return ok();
            case "/leaveGroup": {
                User me = me();
                Group g = group(me);
                g.members.removeIf(id -> me.equals(linked(evers.get(id))));
                g.admins.remove(me.userid);
                if (g.members.isEmpty()) groups.remove(g.groupid);
                return ok();
            }
            case "/addToGroup": {
                User me = me();
                Group g = adminGroup(me);
                Everminder e = evers.get(q("everminderid"));
                if (e == null) throw new Fail("EVERMINDERIDNOTEXIST");
                User linked = linked(e);
                if (g.members.contains(e.everminderid) || linked != null && hasUser(g, linked))
                    throw new Fail("you have already added this everminderid to this group");
                g.members.add(e.everminderid);
                if (linked != null && linked != me) {
                    Notification n = note(linked, "group", name(me) + " added you to the group " + g.groupname, me);
                    n.groupId = g.groupid;
                }
                return ok();
            }
            case "/deleteFromGroup": {
                Group g = adminGroup(me());
                if (!g.members.remove(q("everminderid"))) throw new Fail("EVERMINDERIDNOTEXIST");
                g.admins.removeIf(uid -> !hasUser(g, users.get(uid)));
                return ok();
            }
            case "/editGroupAdmin": {
                Group g = adminGroup(me());
                User target = users.get(q("adminuserid"));
                if (target == null || !hasUser(g, target)) throw new Fail("adminuserid-notexists");
                if ("add".equals(q("status"))) {
                    if (!g.admins.add(target.userid)) throw new Fail("ALREADYANADMIN");
                } else if ("remove".equals(q("status"))) g.admins.remove(target.userid);
                else throw new Fail("invalid status");
                return ok();
            }
            case "/getGroups": {
                User me = me();
                List<Object> l = new ArrayList<>();
                for (Group g : groups.values()) {
                    if (!hasUser(g, me)) continue;
                    List<Object> members = new ArrayList<>(), gev = new ArrayList<>();
                    for (String id : g.members) {
                        Everminder e = evers.get(id);
                        User u = linked(e);
                        Event b = birthday(e);
                        members.add(m("firstname", e.firstname, "lastname", e.lastname, "everminderid", id,
                                "userid", u == null ? null : Integer.valueOf(u.userid), "isAdmin", u != null && g.admins.contains(u.userid),
                                "pic", pic(e), "birthdate", b == null ? null : m("month", b.month, "day", b.day, "year", b.year == null ? "" : b.year)));
                    }
                    for (Event ev : groupEvents(g)) gev.add(eventJson(ev, me));
                    l.add(m("groupid", g.groupid, "groupname", g.groupname, "groupmembers", members, "groupEvents", gev));
                }
                return ok("groups", l);
            }
            case "/sendContacts": {
                User me = me();
                JsonObject o = new JsonParser().parse(body).getAsJsonObject();
                if (o.has("contacts")) contacts.put(me.userid, o.getAsJsonArray("contacts"));
                else if (o.has("status") && "no permission".equals(o.get("status").getAsString())) contacts.remove(me.userid);
                return ok("contacts", contactsOf(me));
            }
            case "/analyzePhoneNumber": {
                User me = me();
                String[] ph = validPhone(q("phonenumber"), evers.get(me.everminderid).ccode);
                User u = userByPhone(ph[0] + ph[1]);
                Event b = u == null ? null : birthday(evers.get(u.everminderid));
                return ok("ccode", ph[0], "phonenumber", ph[1], "isuser", u != null,
                        "day", b == null ? null : b.day, "month", b == null ? null : b.month, "year", b == null ? null : b.year);
            }
            case "/getNotifications": {
                User me = me();
                remind(me);
                List<Object> l = new ArrayList<>();
                for (Notification n : notifications(me.userid))
                    l.add(0, m("id", n.id, "type", n.type, "date", n.date, "text", n.text, "everminders", n.everminders,
                            "event", n.eventid == null ? null : m("eventid", n.eventid, "eventtype", n.eventtype), "wishid", n.wishid,
                            "fromuserid", n.fromuserid, "fromeverminderiderid", n.fromeverminderid, "groupId", n.groupId));
                return ok("notifications", l);
            }
            case "/clearNotification": {
                User me = me();
                String id = q("notificationid");
                if (!notes.removeIf(n -> n.userid.equals(me.userid) && n.id.equals(id))) throw new Fail("no such notification");
                return ok();
            }
            case "/sendWishPic": {
                User me = me();
                Event ev = events.get(q("eventid"));
                if (ev == null) throw new Fail("no such eventid");
                Wish w = new Wish(id(), me.userid, ev.eventid, q("wishtext") == null ? "" : q("wishtext"));
                wishes.put(w.wishid, w);
                if (uploads.containsKey("wishpic")) {
                    w.wishpic = "w" + w.wishid;
                    files.put("wishpics/" + w.wishpic + ".png", uploads.get("wishpic"));
                }
                for (String id : ev.everlist) {
                    User to = linked(evers.get(id));
                    if (to == null || to == me || w.to.contains(to.userid)) continue;
                    w.to.add(to.userid);
                    Notification n = note(to, "wish", name(me) + " sent you a wish for " + title(ev), me);
                    n.wishid = w.wishid; n.eventid = ev.eventid; n.eventtype = ev.eventtype;
                }
                return ok("state", w.to.isEmpty() ? "pending" : "sent");
            }
            case "/getWish": {
                me();
                Wish w = wishes.get(q("wishid"));
                if (w == null || q("fromuserid") != null && !q("fromuserid").equals(w.fromuserid)) throw new Fail("no such wish");
                Everminder s = evers.get(users.get(w.fromuserid).everminderid);
                return ok("wish", m("wishtext", w.wishtext, "firstname", s.firstname, "lastname", s.lastname, "eventid", w.eventid, "wishpic", w.wishpic));
            }
            default:
                return null;
        }
    }

    // ---- the work ----

    /** [country code, national number] from a typed number; a leading + or 00 carries its own code. */
    private static String[] phone(String raw, String ccode) {
        if (raw == null) return null;
        String d = raw.replaceAll("\\D", ""), t = raw.trim(), cc = null;
        if (t.startsWith("+") || t.startsWith("00")) {
            if (t.startsWith("00")) d = d.substring(2);
            for (int n = 3; n > 0 && cc == null; n--)
                if (d.length() > n && COUNTRIES.containsValue(d.substring(0, n))) cc = d.substring(0, n);
            if (cc == null) return null;
            d = d.substring(cc.length());
        } else {
            cc = ccode == null ? "" : ccode.replaceAll("\\D", "");
            if (!COUNTRIES.containsValue(cc)) return null;
            d = d.replaceFirst("^0+", "");
        }
        return d.length() < 4 || d.length() > 14 ? null : new String[]{cc, d};
    }

    private static String[] validPhone(String raw, String ccode) {
        String[] ph = phone(raw, ccode);
        if (ph == null) throw new Fail("phonenumber-invalid");
        return ph;
    }

    private User register(String[] ph, String first, String last, String year, String month, String day, String serialid) {
        User u = userByPhone(ph[0] + ph[1]);
        if (u == null) {
            u = new User(id());
            Everminder e = new Everminder(id(), u.userid);
            e.ccode = ph[0]; e.phone = ph[1];
            u.everminderid = e.everminderid;
            users.put(u.userid, u);
            evers.put(e.everminderid, e);
            for (Everminder o : new ArrayList<>(evers.values()))
                if (o != e && u.equals(linked(o))) {
                    Notification n = note(users.get(o.owner), "joined", (blank(first) ? "" : first) + " " + (blank(last) ? "" : last) + " joined", u);
                    n.fromeverminderid = o.everminderid;
                    n.everminders = new ArrayList<>(Collections.singletonList(o.everminderid));
                }
        }
        Everminder e = evers.get(u.everminderid);
        if (!blank(first)) e.firstname = first;
        if (!blank(last)) e.lastname = last;
        setBirthday(e, year, month, day);
        u.usercode = UUID.randomUUID().toString().replace("-", "");
        if (serialid != null) u.serialid = serialid;
        return u;
    }

    private Map<String, Object> saveEverminder(User me, boolean edit) {
        Everminder e = edit ? mine(me, q("everminderid")) : null;
        String[] ph = blank(q("phonenumber")) ? null : validPhone(q("phonenumber"), q("ccode"));
        String key = ph == null ? null : ph[0] + ph[1];
        if (edit && e.everminderid.equals(me.everminderid) && !Objects.equals(key, key(e)))
            throw new Fail("Cannot change the userid of an existing user");
        String first = q("firstname") == null ? "" : q("firstname"), last = q("lastname") == null ? "" : q("lastname");
        List<String> dup = new ArrayList<>();
        for (Everminder o : everminders(me.userid)) {
            if (o == e) continue;
            if (key != null && key.equals(key(o)) && !dup.contains("existing phonenumber")) dup.add("existing phonenumber");
            if (o.firstname.equalsIgnoreCase(first) && o.lastname.equalsIgnoreCase(last) && !dup.contains("existing name")) dup.add("existing name");
        }
        if (!dup.isEmpty()) throw new Fail(dup.size() == 1 ? dup.get(0) : dup);
        if (e == null) {
            e = new Everminder(id(), me.userid);
            evers.put(e.everminderid, e);
        }
        e.firstname = first; e.lastname = last; e.contactid = q("contactid");
        e.ccode = ph == null ? null : ph[0]; e.phone = ph == null ? null : ph[1];
        setBirthday(e, q("year"), q("month"), q("day"));
        String text = key != null && linked(e) == null ? invite(e, me) : null;
        return edit ? ok("sms", text) : ok("everminderid", e.everminderid, "sms", text, "contacts", contactsOf(me));
    }

    private Everminder mine(User me, String id) {
        Everminder e = id == null ? null : evers.get(id);
        if (e == null || !e.owner.equals(me.userid)) throw new Fail("NOSUCHEVERMINDERID");
        return e;
    }

    private static String key(Everminder e) { return e == null || e.phone == null ? null : e.ccode + e.phone; }

    private User userByPhone(String key) {
        for (User u : users.values()) if (key != null && key.equals(key(evers.get(u.everminderid)))) return u;
        return null;
    }

    /** The user an everminder is: its owner for the owner's own entry, else the user with its phone number. */
    private User linked(Everminder e) {
        if (e == null) return null;
        User o = users.get(e.owner);
        return o != null && e.everminderid.equals(o.everminderid) ? o : userByPhone(key(e));
    }

    private String member(Everminder e) { return linked(e) != null ? "member" : e.phone != null ? "pending" : ""; }

    private String name(User u) {
        Everminder e = evers.get(u.everminderid);
        return (e.firstname + " " + e.lastname).trim();
    }

    private String pic(Everminder e) {
        User u = linked(e);
        for (String id : new String[]{e.everminderid, u == null ? null : u.everminderid})
            if (id != null && files.containsKey("profiles/" + id + ".png")) return BASE + "profiles/" + id + ".png";
        return null;
    }

    private String invite(Everminder e, User me) {
        Event b = birthday(e);
        String id = createReferral(e.firstname, e.lastname, name(me), e.ccode, e.phone,
                b == null ? null : Integer.valueOf(b.month), b == null ? null : Integer.valueOf(b.day),
                b == null || b.year == null ? null : Integer.valueOf(b.year));
        return "Hi " + e.firstname + ", " + name(me) + " wants to remember your special days with you. Join with referral code " + id;
    }

    private Event birthday(Everminder e) {
        for (Event ev : events.values())
            if (ev.eventtype.equals("birthday") && ev.owner.equals(e.owner) && ev.everlist.contains(e.everminderid)) return ev;
        return null;
    }

    /** Keeps one birthday event per everminder, owned by its owner, when a valid date is given. */
    private void setBirthday(Everminder e, String year, String month, String day) {
        if (blank(year)) year = null;
        if (date(year, month, day) == null) return;
        Event b = birthday(e);
        if (b == null) {
            b = new Event(id(), e.owner);
            b.eventtype = "birthday"; b.name = ""; b.recurring = true; b.everlist.add(e.everminderid);
            events.put(b.eventid, b);
        }
        b.year = year; b.month = month; b.day = day;
    }

    private static LocalDate date(String year, String month, String day) {
        try {
            YearMonth ym = YearMonth.of(year == null ? LocalDate.now().getYear() : Integer.parseInt(year), Integer.parseInt(month));
            int d = Integer.parseInt(day);
            return d < 1 || d > 31 ? null : ym.atDay(Math.min(d, ym.lengthOfMonth()));
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** The event's next day from today (a past day for a one-off event that is over). */
    private static LocalDate next(Event ev) {
        LocalDate today = LocalDate.now();
        if (!ev.recurring && ev.year != null) return date(ev.year, ev.month, ev.day);
        LocalDate d = date(String.valueOf(today.getYear()), ev.month, ev.day);
        return d == null || !d.isBefore(today) ? d : date(String.valueOf(today.getYear() + 1), ev.month, ev.day);
    }

    private List<String> names(Event ev) {
        List<String> l = new ArrayList<>();
        for (String id : ev.everlist) if (evers.containsKey(id)) l.add(evers.get(id).firstname);
        return l;
    }

    private String title(Event ev) {
        String who = String.join(" & ", names(ev));
        if (ev.eventtype.equals("birthday")) return who + "'s Birthday";
        if (ev.eventtype.equals("anniversary")) return who + "'s Anniversary";
        return blank(ev.name) ? who : ev.name;
    }

    private Map<String, Object> eventJson(Event ev, User me) {
        Map<String, String> pics = new LinkedHashMap<>();
        for (String id : ev.everlist) if (evers.containsKey(id) && pic(evers.get(id)) != null) pics.put(id, pic(evers.get(id)));
        LocalDate d = next(ev);
        return m("eventid", ev.eventid, "name", ev.name == null ? "" : ev.name, "nameOfEvent", title(ev), "eventtype", ev.eventtype,
                "year", ev.year, "month", ev.month, "day", ev.day, "recurring", ev.recurring, "everlist", ev.everlist, "names", names(ev),
                "dayOfWeek", d == null ? "" : d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US), "pics", pics,
                "editable", ev.owner.equals(me.userid));
    }

    private static void sortByDate(List<Event> l) {
        l.sort(Comparator.comparing(StubServer::next, Comparator.nullsLast(Comparator.naturalOrder())));
    }

    private List<Event> visibleEvents(User me) {
        Set<Event> s = new LinkedHashSet<>();
        for (Event ev : events.values()) if (ev.owner.equals(me.userid)) s.add(ev);
        for (Group g : groups.values()) if (hasUser(g, me)) s.addAll(groupEvents(g));
        List<Event> l = new ArrayList<>(s);
        sortByDate(l);
        return l;
    }

    /** Events about the group's member entries. */
    private List<Event> groupEvents(Group g) {
        List<Event> l = new ArrayList<>();
        for (Event ev : events.values()) if (!Collections.disjoint(ev.everlist, g.members)) l.add(ev);
        sortByDate(l);
        return l;
    }

    private boolean hasUser(Group g, User u) {
        for (String id : g.members) if (u != null && u.equals(linked(evers.get(id)))) return true;
        return false;
    }

    private Group group(User me) {
        Group g = groups.get(q("groupid"));
        if (g == null || !hasUser(g, me)) throw new Fail("Group does not exist");
        return g;
    }

    private Group adminGroup(User me) {
        Group g = group(me);
        if (!g.admins.contains(me.userid)) throw new Fail("NOTANADMIN");
        return g;
    }

    private void checkGroupName(User me, String name, Group self) {
        for (Group g : groups.values())
            if (g != self && hasUser(g, me) && g.groupname.equalsIgnoreCase(name.trim())) throw new Fail("Group name exists");
    }

    private Notification note(User to, String type, String text, User from) {
        Notification n = new Notification(id(), to.userid, type, text, System.currentTimeMillis());
        n.fromuserid = Integer.parseInt(from.userid);
        n.fromeverminderid = from.everminderid;
        n.everminders.add(from.everminderid);
        notes.add(n);
        return n;
    }

    /** Adds a reminder, once, for each of the user's events in the coming week (not their own). */
    private void remind(User me) {
        LocalDate today = LocalDate.now();
        for (Event ev : visibleEvents(me)) {
            LocalDate d = next(ev);
            if (d == null || ev.everlist.contains(me.everminderid)) continue;
            long days = ChronoUnit.DAYS.between(today, d);
            if (days < 0 || days > 7 || !reminded.add(me.userid + "/" + ev.eventid + "/" + d)) continue;
            String text = title(ev) + (days == 0 ? " is today" : " is on " + d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
            Notification n = new Notification(id(), me.userid, "event", text, d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
            n.everminders = new ArrayList<>(ev.everlist);
            n.eventid = ev.eventid; n.eventtype = ev.eventtype;
            notes.add(n);
        }
    }

    /** The user's last uploaded address book, each contact matched by phone number against users and their list. */
    private List<Object> contactsOf(User me) {
        List<Object> out = new ArrayList<>();
        JsonArray list = contacts.get(me.userid);
        if (list == null) return out;
        String myCcode = evers.get(me.everminderid).ccode;
        for (JsonElement el : list) {
            JsonObject c = el.getAsJsonObject();
            String cid = c.has("contactid") && !c.get("contactid").isJsonNull() ? c.get("contactid").getAsString() : "";
            String[] best = null;
            Everminder mineE = null;
            int bestScore = -1;
            if (c.has("phonenumbers") && c.get("phonenumbers").isJsonArray())
                for (JsonElement n : c.getAsJsonArray("phonenumbers")) {
                    String[] ph = phone(n.getAsString(), myCcode);
                    if (ph == null) continue;
                    Everminder mine = null;
                    for (Everminder o : everminders(me.userid))
                        if ((ph[0] + ph[1]).equals(key(o)) || !cid.isEmpty() && cid.equals(o.contactid)) mine = o;
                    int score = (userByPhone(ph[0] + ph[1]) != null ? 2 : 0) + (mine != null ? 1 : 0);
                    if (score > bestScore) { best = ph; mineE = mine; bestScore = score; }
                }
            if (best == null) continue;
            String member = userByPhone(best[0] + best[1]) != null ? "member" : mineE != null ? "pending" : "";
            out.add(m("contactid", cid, "phonenumber", "+" + best[0] + best[1], "ccode", best[0], "phone", best[1],
                    "formatted", "+" + best[0] + " " + best[1], "member", member, "myeverminder", mineE != null,
                    "everminderid", mineE == null ? null : mineE.everminderid,
                    "nextstep", mineE == null ? "add" : member.equals("member") ? "wish" : "invite"));
        }
        return out;
    }
}
