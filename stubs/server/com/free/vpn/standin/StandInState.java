/*
 * Test code: the state behind the stand-in of the app's servers (StandInServer), because the real
 * backend can't be had here. It keeps devices, users and accounts, sessions, wealth, connect
 * sessions and the rest, and answers each API path with the inner reply that the app's
 * HttpSubscriber (a BaseModel {code, msg, data}) or HttpObjSubscriber (a CodeModel with its own
 * fields) decodes. StandInServer does the HTTP envelope and the encryption.
 */
package com.free.vpn.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Server-side state and rules. Every public method is called under the lock of this object.
 * Error codes are those the app's ErrorMessages knows: -2 bad argument, -5 session logged out
 * elsewhere, -6 not entitled to the server, -7 unknown server, -101 bad e-mail, -102 e-mail
 * already registered, -106 no such account, -107 wrong password, -108 wrong or expired
 * verification code, -110 five devices already linked, -201 already signed in today, -202 the
 * reward is used up (daily cap, or already received), -203 no such invite code, -204 an invite
 * code was already redeemed, -402 the offer is not available. Receipts answer code 0 with a
 * status: 0 credited, -300 already recorded, -301 purchase token not issued by the billing
 * stand-in, -302 unknown product.
 */
final class StandInState {

    /**
     * startSession counts only the account's links that are not logged out against this cap. A
     * device whose link is still active may start a new session at the cap, but a sixth new device
     * gets -110.
     */
    static final int MAX_DEVICES = 5;
    /**
     * One day in milliseconds (86,400,000). It is a long, so products such as 365 * DAY do not
     * overflow int, and it adds directly to svipEnd and vipEnd, which are epoch milliseconds.
     */
    static final long DAY = 24L * 3600 * 1000;
    /** Minutes of VIP time given by the daily sign-in, by day of the 7-day streak. */
    static final int[] SIGN_MINUTES = {30, 30, 30, 60, 60, 60, 120};
    /**
     * Seconds of VIP time (3600) given to whoever redeems a code. summary divides it by 60 and
     * reports "60".
     */
    static final int INVITEE_REWARD = 60 * 60;
    static final int INVITER_REWARD = 60 * 60;
    /**
     * redeem adds this to the owner's inviteSvipDays and gives the owner this many days of svip0
     * time through addSvip.
     */
    static final int INVITER_SVIP_DAYS = 1;
    /** Rewarded ad (banner_earn): seconds of SVIP per ad, ads per day. */
    static final int AD_REWARD_TIME = 60 * 60;
    /**
     * adEarn answers -202 once the day's "ad" count reaches this. /v3/enter also reports it as
     * reward_num.
     */
    static final int AD_REWARD_NUM = 3;
    /** VIP-center "click" and "view" rewards: seconds of VIP time, times per day each. */
    static final int CLICK_REWARD = 10 * 60;
    static final int VIEW_REWARD = 20 * 60;
    static final int CLICKS_PER_DAY = 3;
    /**
     * Not listed by options. receipt gives only TRIAL_DAYS of svip2 for the first credited receipt
     * of this item. A later receipt of it, once trialUsed is set, falls to the plain branch and
     * adds the product's 365 days of svip1.
     */
    static final String TRIAL_ITEM = "new.svip.yeartrial";
    static final int TRIAL_DAYS = 3;
    /**
     * Offered only through /v2/svip/new_user_price, and only to users with isBuy false. It is
     * still credited by /svip/android like any svip product.
     */
    static final String NEW_USER_ITEM = "newuser.quarterly.svip";
    /**
     * 600,000 ms. resetPassword rejects a code whose stored expiry is earlier than now.
     */
    static final long CODE_LIFETIME = 10 * 60 * 1000L;
    /**
     * pcCode keeps answering the same code until this lifetime runs out, and only then draws a new
     * one.
     */
    static final long PC_CODE_LIFETIME = 10 * 60 * 1000L;
    /**
     * isChina matches the timezone that the device last sent to /v3/enter exactly against this
     * list.
     */
    static final List<String> CHINA_ZONES = Arrays.asList("Asia/Shanghai", "Asia/Chongqing",
            "Asia/Chungking", "Asia/Harbin", "Asia/Urumqi", "Asia/Kashgar", "PRC");

    /** A purchasable product: SVIP plans (group "svip"), VIP plans (group "vip"). */
    static final class Product {
        /**
         * Both the id and the group must match in receipt, so a product sent to the endpoint of
         * the other group answers status -302.
         */
        final String id;
        final String group;
        /**
         * Sent unchanged as "type" in the options reply. receipt does not read it.
         */
        final int type;
        final String title;
        /**
         * Length of the plan. It sets the days added on purchase, and options divides it by 30 to
         * get months for the monthly price.
         */
        final int days;
        final float price;
        final String discount;
        final int popular;
        /**
         * False keeps the product out of options, but receipt still credits it.
         */
        final boolean listed;

        Product(String id, String group, int type, String title, int days, float price,
                String discount, int popular, boolean listed) {
            this.id = id;
            this.group = group;
            this.type = type;
            this.title = title;
            this.days = days;
            this.price = price;
            this.discount = discount;
            this.popular = popular;
            this.listed = listed;
        }
    }

    /**
     * options lists the products in this order. receipt and newUserPrice search it by id.
     */
    static final List<Product> PRODUCTS = Arrays.asList(
            new Product("svip.month", "svip", 1, "SVIP 1 month", 30, 9.99f, "", 0, true),
            new Product("svip.quarter", "svip", 1, "SVIP 3 months", 90, 23.99f, "20", 0, true),
            new Product("svip.year", "svip", 1, "SVIP 12 months", 365, 59.99f, "50", 1, true),
            new Product("no.ads.month", "svip", 2, "No ads 1 month", 30, 2.99f, "", 0, true),
            new Product(NEW_USER_ITEM, "svip", 1, "SVIP 3 months, new user price", 90, 11.99f, "50", 0, false),
            new Product(TRIAL_ITEM, "svip", 1, "SVIP 12 months with a free trial", 365, 59.99f, "50", 0, false),
            new Product("vip1.month", "vip", 1, "VIP1 1 month", 30, 4.99f, "", 0, true),
            new Product("vip2.month", "vip", 2, "VIP2 1 month", 30, 6.99f, "", 0, true));

    /** One VPN server or country of the data file (the JSON names are the app's). */
    static final class Server {
        /**
         * Filled by Gson from servers.json; the field names must match the JSON keys. The
         * constructor then rewrites host and img, and serverList rewrites loads.
         */
        int id;
        String name;
        String alias;
        String code;
        String img;
        int area;
        int loads;
        String host;
        int is_new_center;
        /**
         * 1 marks a free server. start refuses any other type without SVIP, and freeServers keeps
         * only type 1.
         */
        int type;
        /**
         * The servers of a country. The constructor needs every country of the data file to have
         * this list.
         */
        List<Server> son;
    }

    static final class Device {
        final String id;
        /**
         * 0 until guestOf first creates a guest. Uids start at 10001, so 0 never names a user.
         * Binding at register sets it back to 0.
         */
        int guestUid;
        /**
         * Kept as "Android" unless /v3/enter sends a non-empty deviceModel. startSession copies it
         * as the initial name of a new device link.
         */
        String model = "Android";
        String timezone = "";
        String sysVersion = "";
        /**
         * Set from /sys/token. A missing token is stored as "", which fcmTokens still lists.
         */
        String fcmToken;
        /** Unlinked or logged out from another device: its next /v3/enter gives a login push. */
        boolean loginPush;

        Device(String id) {
            this.id = id;
        }
    }

    /**
     * One per account and device. A logged-out link stays in the account list with isloginOut true
     * but no longer uses up a device slot.
     */
    static final class DeviceLink {
        String name;
        long updateTime;
        boolean loggedOut;
    }

    static final class Session {
        /**
         * 32 hex characters from randomHex(16), handed to the app as "sign".
         */
        final String key;
        final int uid;
        final String deviceId;
        /**
         * Sessions are never removed from the map, only set inactive. resolve then treats the key
         * as revoked.
         */
        boolean active = true;

        Session(String key, int uid, String deviceId) {
            this.key = key;
            this.uid = uid;
            this.deviceId = deviceId;
        }
    }

    /**
     * Guests and registered accounts alike; a guest has a null email. svipEnd and vipEnd are epoch
     * milliseconds, while remainSec and the earned totals are seconds.
     */
    static final class User {
        final int uid;
        String email;
        String pwd;
        long svipEnd;
        String svipType = "free";
        int vipLevel;
        long vipEnd;
        long remainSec;
        long totalEarnedSec;
        LocalDate signDate;
        /**
         * 1 to 7, the day of the sign-in streak that the user signed last. signReward is the
         * seconds that sign-in gave.
         */
        int signDay;
        int signReward;
        boolean usedInviteCode;
        int inviteNum;
        long inviteEarnSec;
        int inviteSvipDays;
        boolean isBuy;
        boolean trialUsed;
        boolean trialSeen;
        int notice = 10;
        int snsWebsite = 1;
        int snsVideo = 1;
        String pcCode;
        long pcCodeEnd;
        /**
         * Counts per kind and local day, under keys made of the kind, ":" and today's ISO date.
         * Keys from earlier days are never pruned.
         */
        final Map<String, Integer> daily = new HashMap<>();
        final Set<Integer> tasksDone = new HashSet<>();
        final Set<Integer> compensationsClaimed = new HashSet<>();
        final Map<String, DeviceLink> devices = new LinkedHashMap<>();

        User(int uid) {
            this.uid = uid;
        }
    }

    /**
     * end stays 0 while the connection is open. Only type 2 is charged against remainSec when it
     * ends.
     */
    static final class Connect {
        long eventId;
        int uid;
        String serverCode;
        int type;
        long start;
        long end;
    }

    /** Who is asking: from the BASE and SIGN headers. */
    static final class Caller {
        /**
         * Never empty here: StandInServer answers 400 before resolve when the deviceid is empty.
         */
        String deviceId;
        String lang = "en";
        String sysLang = "";
        String version = "";
        /** The decrypted SIGN, or "" when none was sent. */
        String sessionKey = "";
        /**
         * These fields are set by resolve, before handle runs.
         */
        Device device;
        User user;
        Session session;
        /**
         * A SIGN was sent, but it names no active session of this device.
         */
        boolean sessionRevoked;
    }

    /**
     * The prefix of the image and page URLs that the replies build. StandInServer serves them.
     */
    private final String base;
    private final int udpPort;
    private final int controlPort;
    private final List<Server> countries;
    /**
     * Holds the same Server objects as the countries' son lists, so load figures set through this
     * map show in every list returned.
     */
    private final Map<String, Server> serversByCode = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Device> devices = new HashMap<>();
    private final Map<Integer, User> users = new HashMap<>();
    /**
     * Keys are lower-cased addresses. Each lookup lower-cases first, so addresses match whatever
     * their case.
     */
    private final Map<String, Integer> uidByEmail = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Lower-cased address mapped to {code, expiry in epoch milliseconds as text}. A new code
     * replaces the old one.
     */
    private final Map<String, String[]> codes = new HashMap<>();
    /**
     * Unlike codes, an entry stays here after it is used, so a test can still read it.
     */
    final Map<String, String> lastCodes = new HashMap<>();
    /**
     * Filled by newUser, so every user, guest or account, has a code that others can redeem.
     */
    private final Map<String, Integer> inviteOwners = new HashMap<>();
    /**
     * Purchase token mapped to the uid it was first credited to. The map is checked before
     * crediting, so each token counts once.
     */
    private final Map<String, Integer> receipts = new HashMap<>();
    private final Map<Long, Connect> connects = new HashMap<>();
    /**
     * Starts above 0 so that a Device's unset guestUid never matches a user.
     */
    private int nextUid = 10001;
    private long nextEventId = 1001;
    /** The userguide_popup /v3/enter answers: 0 no first-run guide, 1 to every user, 2 to new users. */
    int userGuidePopup = 0;
    String versionNumber = "0";
    String versionType = "0";
    String versionContent = "";
    /**
     * Set by the constructor to the agreement page of the base URL.
     */
    String versionUrl;
    /** The notice push /v3/enter lists, or null for none. */
    Map<String, Object> notice;
    /**
     * Shared by notices and login pushes, so each push of this state gets a different id.
     */
    private int nextPushId = 1;

    /**
     * Rewrites the freshly loaded Server objects in place. StandInServer loads them anew for each
     * state, so each object is rewritten only once.
     */
    StandInState(String base, int udpPort, int controlPort, List<Server> countries) {
        this.base = base;
        this.udpPort = udpPort;
        this.controlPort = controlPort;
        this.countries = countries;
        this.versionUrl = base + "/html/en/agree.html";
        for (Server country : countries) {
            // A country img name such as "de" becomes base + "/img/de.png". This is done before
            // the servers are read, so servers without their own img inherit the full URL.
            country.img = base + "/img/" + country.img + ".png";
            for (Server s : country.son) {
                // Each server host gets the UDP echo port appended, as host:port.
                s.host = s.host + ":" + udpPort;
                if (s.img == null) {
                    s.img = country.img;
                }
                if (s.area == 0) {
                    s.area = country.area;
                }
                serversByCode.put(s.code, s);
            }
        }
    }

    // ---- time -------------------------------------------------------------------------------

    /** The clock of the process, so that under Robolectric it is the app's clock too. */
    static long now() {
        return System.currentTimeMillis();
    }

    static int nowSec() {
        // Whole seconds since the epoch, truncated, in an int.
        return (int) (now() / 1000);
    }

    static LocalDate today() {
        // Uses the JVM's default zone. Daily counts and the sign-in day therefore roll over at
        // local midnight.
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    // ---- replies ------------------------------------------------------------------------------

    static Map<String, Object> ok(Object data) {
        // A LinkedHashMap keeps code, msg and data in this order in the JSON. With a null data,
        // Gson's default settings leave the key out.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "ok");
        m.put("data", data);
        return m;
    }

    /** A CodeModel subclass reply: code and msg beside the model's own fields. */
    static Map<String, Object> flat(Map<String, Object> fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", "ok");
        m.putAll(fields);
        return m;
    }

    /**
     * No data key, so the subscriber sees only the error code and message.
     */
    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    /**
     * Needs an even number of arguments, keys and values alternating, with String keys. Insertion
     * order is kept for the JSON.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        // A missing or null value gives "", a number 5 gives "5", and an object or array gives its
        // JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject b, String key, long def) {
        try {
            JsonElement e = b.get(key);
            // Reads through double, so 2.9 gives 2 and the string "3" gives 3. A value Gson cannot
            // read as a number falls to def through the catch.
            return e == null || e.isJsonNull() ? def : (long) e.getAsDouble();
        } catch (RuntimeException e) {
            return def;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // %02x prints a negative byte as its unsigned value, so each byte gives exactly two
            // characters: 16 bytes give 32.
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Leading zeros are allowed, such as "004217", which is why the result stays a string.
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ---- callers, users, devices ---------------------------------------------------------------

    private User newUser() {
        User u = new User(nextUid++);
        users.put(u.uid, u);
        // Registers the code at creation, so a user can be invited from its very first request.
        inviteOwners.put(inviteCode(u), u.uid);
        return u;
    }

    static String inviteCode(User u) {
        // Base 36, upper case. Uid 10001 gives 70007 + 1234567 = 1304574, which is "RYM6". The
        // mapping is one-to-one, so codes of different uids never collide.
        return Integer.toString(u.uid * 7 + 1234567, 36).toUpperCase();
    }

    private User guestOf(Device d) {
        User u = users.get(d.guestUid);
        // The guest is created lazily, on the device's first request without a valid session or
        // after binding cleared guestUid.
        if (u == null) {
            u = newUser();
            d.guestUid = u.uid;
        }
        return u;
    }

    /** Fills device, session and acting user of a request from its decrypted headers. */
    void resolve(Caller c) {
        Device d = devices.get(c.deviceId);
        if (d == null) {
            d = new Device(c.deviceId);
            devices.put(d.id, d);
        }
        c.device = d;
        if (!c.sessionKey.isEmpty()) {
            Session s = sessions.get(c.sessionKey);
            // The key must be active and bound to this same device. The same key sent from another
            // device counts as revoked.
            if (s != null && s.active && s.deviceId.equals(d.id)) {
                c.session = s;
                c.user = users.get(s.uid);
                DeviceLink link = c.user.devices.get(d.id);
                if (link != null) {
                    // Refreshes the update_time shown by /v2/user/account.
                    link.updateTime = now();
                }
                return;
            }
            // Still falls through to the guest user, so paths that handle lets through act for the
            // guest.
            c.sessionRevoked = true;
        }
        c.user = guestOf(d);
    }

    boolean svipActive(User u) {
        // Strictly in the future, so an end equal to now already counts as lapsed.
        return u.svipEnd > now();
    }

    boolean vipActive(User u) {
        return u.vipLevel > 0 && u.vipEnd > now();
    }

    private int daily(User u, String kind) {
        Integer n = u.daily.get(kind + ":" + today());
        // Zero for a kind not used today, which includes every kind after midnight.
        return n == null ? 0 : n;
    }

    private void bump(User u, String kind, int n) {
        u.daily.put(kind + ":" + today(), daily(u, kind) + n);
    }

    /** Adds VIP time (seconds) earned by sign-in, invites, tasks and ad clicks. */
    private void earn(User u, int seconds) {
        // remainSec is spent by type-2 connections, while totalEarnedSec only grows. bump records
        // the day's earnings for today_time.
        u.remainSec += seconds;
        u.totalEarnedSec += seconds;
        bump(u, "earn", seconds);
    }

    /**
     * Adds SVIP time. A paid type (svip1) wins over the ad-earned (svip0) and trial (svip2)
     * types while time runs.
     */
    private void addSvip(User u, long millis, String type) {
        long now = now();
        // While time runs it is extended. For example, 2 h of svip0 plus a 30-day svip1 purchase
        // gives end + 30 days, type svip1, whereas an ad hour on top of svip1 keeps svip1.
        if (u.svipEnd > now) {
            u.svipEnd += millis;
            if ("svip1".equals(type)) {
                u.svipType = type;
            }
        } else {
            // Lapsed time restarts from now and takes the new type, whatever it is.
            u.svipEnd = now + millis;
            u.svipType = type;
        }
    }

    Map<String, Object> wealth(User u) {
        long now = now();
        boolean svip = svipActive(u);
        boolean vip = vipActive(u);
        // expire_time is the end in epoch seconds even after it has passed. vip_expire is the
        // seconds left. svip_type reads "free" once SVIP lapses, though the field keeps the old
        // type.
        return map("expire", svip ? 1 : 0,
                "expire_time", (int) (u.svipEnd / 1000),
                "vip", vip ? u.vipLevel : 0,
                "vip_expire", vip ? (int) ((u.vipEnd - now) / 1000) : 0,
                "vip_expire_time", (int) (u.vipEnd / 1000),
                "remain_time", (int) u.remainSec,
                "svip_type", svip ? u.svipType : "free");
    }

    private Map<String, Object> trialInfo(User u) {
        // The trial is offered only to a user who has not yet called /svip/trial, never used the
        // trial and never had a receipt credited.
        return map("uid", u.uid,
                "trial", !u.trialSeen && !u.trialUsed && !u.isBuy ? 1 : 0,
                "year", 1,
                "is_buy", u.isBuy ? 1 : 0,
                "is_svip", svipActive(u) ? 1 : 0,
                "is_buy_trial", u.trialUsed ? 1 : 0,
                "trial_item_id", TRIAL_ITEM,
                "trial_day", TRIAL_DAYS);
    }

    // ---- the API --------------------------------------------------------------------------------

    /** Paths that a logged-out session may still call (they start a new session). */
    static final Set<String> PRE_LOGIN = new HashSet<>(Arrays.asList("/user/register",
            "/v2/user/register", "/user/login", "/user/send", "/user/resetpwd"));

    /** The inner reply of one API call, or null for a path the API doesn't have. */
    Map<String, Object> handle(String path, Caller c, JsonObject b) {
        // A revoked session is refused with -5, except on the login paths and on the one /v3/enter
        // that delivers the login push. enter clears loginPush, so the next such enter is refused
        // too.
        if (c.sessionRevoked && !PRE_LOGIN.contains(path) && !("/v3/enter".equals(path) && c.device.loginPush)) {
            return fail(-5, "the session was logged out");
        }
        // The guest of the device when no valid session was sent.
        User u = c.user;
        switch (path) {
            case "/v3/enter":
            case "/v2/enter":
                return enter(c, b);
            case "/server/lists":
                // Priority 1 asks for the servers to connect to at once: those the user may use.
                return flat(map("data", num(b, "priority", 0) == 1 && !svipActive(u) ? freeServers() : serverList(),
                        "wealth", wealth(u)));
            case "/v1/server/start":
            case "/v2/server/start":
                return start(u, b);
            case "/v1/server/end":
            case "/v2/server/end":
                return end(b);
            case "/menu/version":
                return ok(map("number", versionNumber, "type", versionType,
                        "content", versionContent, "url", versionUrl));
            case "/menu/set":
                // notice 0 is how the app reads the setting (NoticePresenter): it leaves it as is.
                u.notice = num(b, "notice", 0) == 0 ? u.notice : (int) num(b, "notice", u.notice);
                return ok(map("notice", u.notice));
            case "/menu/setting":
                // A key that is absent keeps the current value of that setting.
                u.snsWebsite = (int) num(b, "website", u.snsWebsite);
                u.snsVideo = (int) num(b, "video", u.snsVideo);
                return ok(map("website", u.snsWebsite, "video", u.snsVideo, "uid", String.valueOf(u.uid)));
            case "/sys/banner":
                return banner(c, b);
            case "/sys/token":
                c.device.fcmToken = str(b, "token");
                return ok(map("uid", String.valueOf(u.uid)));
            case "/v1/sys/china":
            case "/sys/china":
                return ok(map("china", isChina(c), "china_reduce_white", false));
            case "/pc/code":
                return pcCode(u);
            case "/v1/vip/summary":
                return summary(u);
            case "/vip/sign":
                return sign(u);
            case "/v1/vip/is_invite":
            case "/vip/invite":
                return ok(invite(u));
            case "/v2/vip/reward":
                return redeem(u, b);
            case "/v2/svip/banner_earn":
                return adEarn(u);
            case "/vip/earn":
            case "/v1/enter/reward":
                return clickEarn(u, b);
            case "/v1/vip/task":
                return task(u, b);
            case "/v2/svip/option":
                return ok(options(u, (int) num(b, "type", 0)));
            case "/user/wealth":
                return ok(wealth(u));
            case "/svip/android":
                return receipt(u, b, "svip");
            case "/vip/android":
                return receipt(u, b, "vip");
            case "/svip/trial": {
                Map<String, Object> info = trialInfo(u);
                // Set after the info is built, so this reply still offers the trial and every
                // later trialInfo offers none.
                u.trialSeen = true;
                return ok(info);
            }
            case "/svip/first":
                return ok(map("is_first", u.isBuy ? 0 : 1));
            case "/v2/svip/new_user_price":
                return newUserPrice(u);
            case "/sys/welfare":
                return ok(welfare(c));
            case "/sys/compensate":
                return flat(map("data", compensations(u)));
            case "/sys/receive_compensate":
                return claimCompensation(u, b);
            case "/sys/reddot":
                return flat(map("website", 0, "video", 0));
            case "/website/fine":
                return ok(map("list", new ArrayList<>()));
            case "/website/hot":
                return flat(map("data", new ArrayList<>()));
            case "/video/lists":
                return ok(map());
            case "/user/register":
                return register(c, b, false);
            case "/v2/user/register":
                return register(c, b, true);
            case "/user/login":
                return login(c, b);
            case "/user/logout":
                return logout(c);
            case "/user/send":
                return sendCode(b);
            case "/user/resetpwd":
                return resetPassword(c, b);
            case "/v2/user/account":
                return accountList(c);
            case "/v2/user/account_name":
                return renameDevice(c, b);
            case "/v2/user/account_delete":
                return unlinkDevice(c, b);
            default:
                // StandInServer answers a null with HTTP 404.
                return null;
        }
    }

    private Map<String, Object> enter(Caller c, JsonObject b) {
        Device d = c.device;
        if (!str(b, "deviceModel").isEmpty()) {
            // The model changes only when one is sent. timezone and sysVersion are overwritten
            // even with "", which can turn isChina off.
            d.model = str(b, "deviceModel");
        }
        d.timezone = str(b, "timezone");
        d.sysVersion = str(b, "sysVersion");
        User u = c.user;
        List<Object> push = new ArrayList<>();
        if (notice != null) {
            // The notice is listed on every enter until a test changes it. The login push is sent
            // once.
            push.add(notice);
        }
        if (d.loginPush) {
            d.loginPush = false;
            push.add(pushOf("login", "Signed out", "Your account was signed out on this device from another device.", 1));
        }
        return ok(map("uid", u.uid,
                "push", push,
                "banner_switch", map("screen", 1, "cut", 1),
                "is_show_sign", 1,
                "protocol", "1",
                "connect_popup", 0,
                "more_country_open", 1,
                "userguide_popup", userGuidePopup,
                "center_open", 1,
                "popup", 0,
                "get_time", 1,
                "frequency", new ArrayList<>(),
                "trial", trialInfo(u),
                "wealth", wealth(u),
                "new_banner_config", map("reward_time", AD_REWARD_TIME, "reward_num", AD_REWARD_NUM, "is_ban", 0),
                "new_pay_config", new ArrayList<>()));
    }

    private List<Server> serverList() {
        // Only open connections (end 0) are counted, per server code.
        Map<String, Integer> active = new HashMap<>();
        for (Connect k : connects.values()) {
            if (k.end == 0) {
                active.merge(k.serverCode, 1, Integer::sum);
            }
        }
        for (Server s : serversByCode.values()) {
            // 5 plus 10 for each open connection, capped at 100: 2 open give 25, and 10 or more
            // give 100.
            s.loads = Math.min(100, 5 + 10 * active.getOrDefault(s.code, 0));
        }
        // The shared list itself. Callers that change it would change every later reply.
        return countries;
    }

    /** The countries of serverList() with their free (type 1) servers only. */
    private List<Server> freeServers() {
        List<Server> free = new ArrayList<>();
        for (Server country : serverList()) {
            // Copies each country so that the filtered son lists leave the shared countries
            // intact. The servers in them are still the shared objects.
            Server copy = new Server();
            copy.id = country.id;
            copy.name = country.name;
            copy.alias = country.alias;
            copy.code = country.code;
            copy.img = country.img;
            copy.area = country.area;
            copy.son = new ArrayList<>();
            for (Server s : country.son) {
                if (s.type == 1) {
                    copy.son.add(s);
                }
            }
            // A country with no free server is dropped from the list.
            if (!copy.son.isEmpty()) {
                free.add(copy);
            }
        }
        return free;
    }

    private static String openVpnConfig(int port) {
        return "client\n"
                + "dev tun\n"
                + "remote 127.0.0.1 " + port + "\n"
                + "proto udp\n"
                + "nobind\n"
                + "persist-key\n"
                + "persist-tun\n"
                + "auth-user-pass\n"
                + "cipher AES-256-CBC\n"
                + "verb 3\n";
    }

    private Map<String, Object> start(User u, JsonObject b) {
        Server s = serversByCode.get(str(b, "code"));
        if (s == null) {
            return fail(-7, "unknown server");
        }
        // The connection type defaults to 1 when absent. Type 2 draws on earned VIP time unless
        // the user has SVIP or VIP.
        int type = (int) num(b, "type", 1);
        boolean svip = svipActive(u);
        if (s.type != 1 && !svip) {
            return fail(-6, "the server needs SVIP");
        }
        // For example, a guest with remainSec 0 asking type 2 on a free server gets -6. With any
        // time left it passes, and end later takes off the time used.
        if (type == 2 && !svip && !vipActive(u) && u.remainSec <= 0) {
            return fail(-6, "no VIP time left");
        }
        Connect k = new Connect();
        k.eventId = nextEventId++;
        k.uid = u.uid;
        k.serverCode = s.code;
        k.type = type;
        k.start = now();
        connects.put(k.eventId, k);
        // Recounts loads so that the reply counts this connection too: the first open connection
        // on a server gives 15.
        serverList();
        Map<String, Object> info = map("IP", "127.0.0.1",
                "port", udpPort,
                "control_port", controlPort,
                "method", "aes-256-cfb",
                "password", randomHex(8),
                "remoteaccess", openVpnConfig(udpPort));
        List<Object> list = new ArrayList<>();
        list.add(info);
        return ok(map("eventid", k.eventId, "list", list, "ip", "127.0.0.1",
                "wealth", wealth(u), "loads", s.loads));
    }

    /** Ends a connect session; the reply gives the seconds used and the VIP time left. */
    private Map<String, Object> end(JsonObject b) {
        // num returns a long, which matches the Long keys. A missing eventid gives -1, which is
        // never issued, so -2 is answered.
        Connect k = connects.get(num(b, "eventid", -1));
        if (k == null) {
            return fail(-2, "unknown eventid");
        }
        User u = users.get(k.uid);
        // Only the first end stamps the time and charges. A repeated end answers the same figures
        // without charging twice.
        if (k.end == 0) {
            k.end = now();
            long used = (k.end - k.start) / 1000;
            if (k.type == 2 && !svipActive(u) && !vipActive(u)) {
                // Whole seconds, never below zero. With 600 s left and 900 s used, remainSec
                // becomes 0.
                u.remainSec = Math.max(0, u.remainSec - used);
            }
        }
        return ok(map("TimeSpanUsed", (int) ((k.end - k.start) / 1000), "TimeSpanRemain", (int) u.remainSec));
    }

    private Map<String, Object> banner(Caller c, JsonObject b) {
        String position = str(b, "position");
        return ok(map("position", position,
                "title", "SVIP",
                "img", base + "/img/banner" + position + ".png",
                "url", base + "/html/" + c.lang + "/vip_andriod_intro.html",
                "jump_type", 0));
    }

    private boolean isChina(Caller c) {
        // A syslang such as "zh-CN" also counts, whatever its case.
        return CHINA_ZONES.contains(c.device.timezone) || c.sysLang.toUpperCase().endsWith("CN");
    }

    private Map<String, Object> pcCode(User u) {
        // A new 8-digit code is drawn only when none exists or the old one has expired.
        if (u.pcCode == null || u.pcCodeEnd <= now()) {
            u.pcCode = randomDigits(8);
            u.pcCodeEnd = now() + PC_CODE_LIFETIME;
        }
        return ok(map("code", u.pcCode));
    }

    private List<Object> tasks(User u) {
        List<Object> list = new ArrayList<>();
        list.add(map("id", 1, "name", "Visit the VIP page", "introduce", "Open the VIP page once",
                "button", "Go", "url", base + "/html/en/vip_andriod_intro.html",
                "is_receive", u.tasksDone.contains(1), "get_time", 30 * 60));
        list.add(map("id", 2, "name", "Watch a video", "introduce", "Watch one video to the end",
                "button", "Watch", "url", "",
                "is_receive", u.tasksDone.contains(2), "get_time", 30 * 60));
        return list;
    }

    private Map<String, Object> summary(User u) {
        LocalDate today = today();
        // The streak holds if the last sign-in was today or yesterday.
        boolean streak = u.signDate != null && !u.signDate.plusDays(1).isBefore(today);
        // Signed today: the current day. Signed yesterday: the next day, wrapping so that 7
        // becomes 1. Otherwise: 1. The "sign" config is the minutes of that day.
        int nextDay = streak && !today.equals(u.signDate) ? u.signDay % 7 + 1 : streak ? u.signDay : 1;
        Map<String, Object> config = map("sign", String.valueOf(SIGN_MINUTES[Math.max(nextDay, 1) - 1]),
                "invite_friend", String.valueOf(INVITER_REWARD / 60),
                "input_code", String.valueOf(INVITEE_REWARD / 60),
                "click", String.valueOf(CLICK_REWARD / 60),
                "view", String.valueOf(VIEW_REWARD / 60));
        Map<String, Object> signConfig = new LinkedHashMap<>();
        // Keys "1" to "7", each with its minutes.
        for (int i = 0; i < SIGN_MINUTES.length; i++) {
            signConfig.put(String.valueOf(i + 1), SIGN_MINUTES[i]);
        }
        boolean vip = vipActive(u);
        return ok(map("uid", String.valueOf(u.uid),
                "total_time", (int) u.totalEarnedSec,
                "remain_time", (int) u.remainSec,
                "today_time", daily(u, "earn"),
                "sign_today", today.equals(u.signDate) ? u.signReward : 0,
                "sign_day", streak ? u.signDay : 0,
                "vip", vip ? u.vipLevel : 0,
                "vip_expire", vip ? (int) ((u.vipEnd - now()) / 1000) : 0,
                "vip_expire_time", (int) (u.vipEnd / 1000),
                "is_invite", u.usedInviteCode,
                "click", daily(u, "click") < CLICKS_PER_DAY,
                "view", daily(u, "view") < CLICKS_PER_DAY,
                "task", tasks(u),
                "config", config,
                "sign_config", signConfig));
    }

    private Map<String, Object> sign(User u) {
        LocalDate today = today();
        // Once per local day, judged by today().
        if (today.equals(u.signDate)) {
            return fail(-201, "already signed in today");
        }
        // A gap of more than one day restarts at day 1. Day 4 gives 60 min, so 3600 s are earned.
        int day = u.signDate != null && u.signDate.plusDays(1).equals(today) ? u.signDay % 7 + 1 : 1;
        int reward = SIGN_MINUTES[day - 1] * 60;
        u.signDate = today;
        u.signDay = day;
        u.signReward = reward;
        earn(u, reward);
        return ok(map("uid", String.valueOf(u.uid), "get_time", reward, "sign_time", nowSec(), "sign_day", day));
    }

    private Map<String, Object> invite(User u) {
        return map("uid", String.valueOf(u.uid),
                "is_invite", u.usedInviteCode,
                "code", inviteCode(u),
                "get_time", (int) u.inviteEarnSec,
                "invite_num", u.inviteNum,
                "svip_day", u.inviteSvipDays);
    }

    private Map<String, Object> redeem(User u, JsonObject b) {
        // Upper-cased to match inviteCode, so "rym6" finds "RYM6". The checks run in order: empty
        // -2, unknown or own code -203, already redeemed -204.
        String code = str(b, "code").trim().toUpperCase();
        if (code.isEmpty()) {
            return fail(-2, "no code");
        }
        Integer ownerUid = inviteOwners.get(code);
        if (ownerUid == null || ownerUid == u.uid) {
            return fail(-203, "no such invite code");
        }
        if (u.usedInviteCode) {
            return fail(-204, "an invite code was already redeemed");
        }
        // The invitee gets 3600 s of VIP time. The owner gets 3600 s, one day of svip0 and higher
        // invite counters.
        u.usedInviteCode = true;
        earn(u, INVITEE_REWARD);
        User owner = users.get(ownerUid);
        owner.inviteNum++;
        owner.inviteEarnSec += INVITER_REWARD;
        owner.inviteSvipDays += INVITER_SVIP_DAYS;
        earn(owner, INVITER_REWARD);
        addSvip(owner, INVITER_SVIP_DAYS * DAY, "svip0");
        // invite(u) carries the redeemer's own code and totals. code and get_time are then
        // overwritten with the redeemed code and this reward.
        Map<String, Object> reply = invite(u);
        reply.put("code", code);
        reply.put("get_time", INVITEE_REWARD);
        return ok(reply);
    }

    private Map<String, Object> adEarn(User u) {
        if (daily(u, "ad") >= AD_REWARD_NUM) {
            return fail(-202, "no more rewarded ads today");
        }
        bump(u, "ad", 1);
        // One hour of svip0 per ad. If paid svip1 is running, it is extended and keeps its type.
        addSvip(u, AD_REWARD_TIME * 1000L, "svip0");
        return ok(map("get_time", AD_REWARD_TIME));
    }

    private Map<String, Object> clickEarn(User u, JsonObject b) {
        // Any type other than "view", missing included, counts as a click.
        String kind = "view".equals(str(b, "type")) ? "view" : "click";
        if (daily(u, kind) >= CLICKS_PER_DAY) {
            return fail(-202, "no more " + kind + " rewards today");
        }
        bump(u, kind, 1);
        int reward = "view".equals(kind) ? VIEW_REWARD : CLICK_REWARD;
        earn(u, reward);
        return ok(map("get_time", reward));
    }

    private Map<String, Object> task(User u, JsonObject b) {
        int id = (int) num(b, "id", 0);
        if (id != 1 && id != 2) {
            return fail(-2, "no such task");
        }
        // Set.add returns false on a repeat. Tasks are rewarded once ever, not once a day.
        if (!u.tasksDone.add(id)) {
            return fail(-202, "the task reward was already received");
        }
        earn(u, 30 * 60);
        return ok(map("get_time", 30 * 60));
    }

    private static double round2(double v) {
        // Rounds to cents: 23.99 / 3 = 7.9966 gives 8.0.
        return Math.round(v * 100) / 100.0;
    }

    private List<Object> options(User u, int type) {
        // Type 1 lists the VIP plans. Any other type lists the SVIP plans.
        String group = type == 1 ? "vip" : "svip";
        List<Object> list = new ArrayList<>();
        for (Product p : PRODUCTS) {
            if (!p.listed || !p.group.equals(group)) {
                continue;
            }
            // Whole months by integer division: 30 days give 1, 90 give 3, 365 give 12. So
            // svip.year shows 59.99 / 12, which gives 5.0.
            double months = Math.max(1, p.days / 30);
            list.add(map("id", p.id,
                    "type", p.type,
                    "subscribe", 1,
                    "title", p.title,
                    "memo", p.days + " days",
                    "a_month_price", round2(p.price / months),
                    "discount", p.discount,
                    "before_price", round2(p.price),
                    "after_price", round2(p.price),
                    "popular", p.popular,
                    "privilege", 1,
                    "own_privilege", "vip".equals(group) ? (vipActive(u) ? 1 : 0) : (svipActive(u) ? 1 : 0),
                    "isFirst", !u.isBuy,
                    "firstPrice", round2(p.price),
                    "currency", "USD"));
        }
        return list;
    }

    /**
     * Credits a Play receipt, only for a purchase token that the billing stand-in issued through a
     * test's own call, and only once per token.
     */
    private Map<String, Object> receipt(User u, JsonObject b, String group) {
        JsonElement r = b.get("receipt");
        // The checks run in order: no receipt object or token -2, token not issued -301, already
        // recorded -300, unknown product -302. Each status comes with code 0.
        if (r == null || !r.isJsonObject()) {
            return fail(-2, "no receipt");
        }
        JsonObject receipt = r.getAsJsonObject();
        String token = str(receipt, "purchaseToken");
        if (token.isEmpty()) {
            return fail(-2, "no purchase token");
        }
        // Checked first, so tokens that were never issued are never recorded.
        if (!StandInServer.isIssuedPurchaseToken(token)) {
            return ok(map("status", -301));
        }
        // Any earlier credit refuses the token, whichever user sent it first.
        if (receipts.containsKey(token)) {
            return ok(map("status", -300));
        }
        String productId = str(receipt, "productId");
        Product product = null;
        for (Product p : PRODUCTS) {
            // The product must match both the id and the endpoint's group.
            if (p.id.equals(productId) && p.group.equals(group)) {
                product = p;
            }
        }
        if (product == null) {
            return ok(map("status", -302));
        }
        // The token is recorded before crediting, so a repeat of it gets -300.
        receipts.put(token, u.uid);
        if ("vip".equals(group)) {
            // A productId starting "vip2" gives level 2, anything else level 1.
            int level = productId.startsWith("vip2") ? 2 : 1;
            long now = now();
            // Only an active plan of the same level is extended. Switching level restarts from
            // now, so vip1 with 10 days left plus vip2.month gives level 2, ending in 30 days.
            u.vipEnd = (u.vipEnd > now && u.vipLevel == level ? u.vipEnd : now) + product.days * DAY;
            u.vipLevel = level;
        } else if (TRIAL_ITEM.equals(productId) && !u.trialUsed) {
            u.trialUsed = true;
            addSvip(u, TRIAL_DAYS * DAY, "svip2");
        } else {
            addSvip(u, product.days * DAY, "svip1");
        }
        // Set for every credited receipt, the trial included. From then on the trial and the
        // new-user price are no longer offered.
        u.isBuy = true;
        return ok(map("status", 0));
    }

    private Map<String, Object> newUserPrice(User u) {
        if (u.isBuy) {
            return fail(-402, "the new user price is for users who never paid");
        }
        Product p = null;
        // NEW_USER_ITEM is always in PRODUCTS, so p is found.
        for (Product x : PRODUCTS) {
            if (x.id.equals(NEW_USER_ITEM)) {
                p = x;
            }
        }
        // The original price shown is double the offer: 11.99 gives 23.98.
        return ok(map("item_id", p.id, "currency", "USD", "current_price", round2(p.price),
                "origin_price", round2(p.price * 2)));
    }

    private List<Object> welfare(Caller c) {
        List<Object> list = new ArrayList<>();
        list.add(map("type", 0, "title", "SVIP privileges",
                "img", base + "/img/welfare.png",
                "url", base + "/html/" + c.lang + "/vip_andriod_intro.html",
                "jump_type", 0, "isnew", false, "operType", 0));
        return list;
    }

    /** Compensation offered for a service interruption: id, then days of SVIP. */
    static final int[][] COMPENSATIONS = {{1, 1}};

    private List<Object> compensations(User u) {
        List<Object> list = new ArrayList<>();
        for (int[] comp : COMPENSATIONS) {
            // Lists only the compensations the user has not yet claimed.
            if (!u.compensationsClaimed.contains(comp[0])) {
                list.add(map("id", comp[0], "name", "Service compensation",
                        "content", comp[1] + " day(s) of SVIP for the service interruption",
                        "url", "", "day", comp[1]));
            }
        }
        return list;
    }

    private Map<String, Object> claimCompensation(User u, JsonObject b) {
        int id = (int) num(b, "id", 0);
        for (int[] comp : COMPENSATIONS) {
            if (comp[0] == id) {
                // A repeat claim of the same id gives -202. The days are added as svip1, so they
                // take the paid type.
                if (!u.compensationsClaimed.add(id)) {
                    return fail(-202, "the compensation was already received");
                }
                addSvip(u, comp[1] * DAY, "svip1");
                return flat(map("uid", u.uid, "expire_time", (int) (u.svipEnd / 1000)));
            }
        }
        // Any id not in COMPENSATIONS, missing included (0), gives -2.
        return fail(-2, "no such compensation");
    }

    // ---- accounts ---------------------------------------------------------------------------------

    static boolean isEmail(String email) {
        int at = email.indexOf('@');
        return at > 0 && email.indexOf('.', at) > at + 1 && !email.endsWith(".") && !email.contains(" ");
    }

    /** Starts a session of the account on the caller's device: at most 5 linked devices. */
    private Map<String, Object> startSession(Caller c, User account) {
        String deviceId = c.device.id;
        int linked = 0;
        for (DeviceLink link : account.devices.values()) {
            if (!link.loggedOut) {
                linked++;
            }
        }
        DeviceLink link = account.devices.get(deviceId);
        // With 5 active links, a new device gets -110. Once one of them logs out, the count drops
        // to 4 and the new device may sign in.
        if ((link == null || link.loggedOut) && linked >= MAX_DEVICES) {
            return fail(-110, "five devices are already linked to this account");
        }
        // Ends every session of this device, whatever its account, so a device holds at most one
        // active session.
        for (Session s : sessions.values()) {
            if (s.deviceId.equals(deviceId)) {
                s.active = false;
            }
        }
        if (link == null) {
            link = new DeviceLink();
            link.name = c.device.model;
            account.devices.put(deviceId, link);
        }
        link.loggedOut = false;
        link.updateTime = now();
        // The key returned as "sign" is what resolve looks up on later requests.
        Session s = new Session(randomHex(16), account.uid, deviceId);
        sessions.put(s.key, s);
        return ok(map("uid", String.valueOf(account.uid), "sign", s.key));
    }

    private Map<String, Object> register(Caller c, JsonObject b, boolean bind) {
        String email = str(b, "email").trim();
        // Not trimmed: the password is stored, and later compared, exactly as sent.
        String pwd = str(b, "pwd");
        if (!isEmail(email)) {
            return fail(-101, "bad e-mail address");
        }
        if (pwd.isEmpty()) {
            return fail(-2, "no password");
        }
        // Case-insensitive duplicate check. The stored email keeps the case it was sent in.
        if (uidByEmail.containsKey(email.toLowerCase())) {
            return fail(-102, "the e-mail address is already registered");
        }
        User u;
        // Only /v2/user/register with a guest caller binds. A caller already signed in to an
        // account gets a new account instead, even with bind.
        if (bind && c.user.email == null) {
            // binding: the device's guest user, with its wealth, becomes the account
            u = c.user;
            // The device gets a fresh guest the next time it is used without a session.
            c.device.guestUid = 0;
        } else {
            u = newUser();
        }
        u.email = email;
        u.pwd = pwd;
        uidByEmail.put(email.toLowerCase(), u.uid);
        return startSession(c, u);
    }

    private Map<String, Object> login(Caller c, JsonObject b) {
        String email = str(b, "email").trim();
        if (!isEmail(email)) {
            return fail(-101, "bad e-mail address");
        }
        Integer uid = uidByEmail.get(email.toLowerCase());
        if (uid == null) {
            return fail(-106, "no such account");
        }
        User u = users.get(uid);
        // An exact, case-sensitive comparison.
        if (!u.pwd.equals(str(b, "pwd"))) {
            return fail(-107, "wrong password");
        }
        return startSession(c, u);
    }

    private Map<String, Object> logout(Caller c) {
        // Without a session nothing changes, and the guest's uid is still answered.
        if (c.session != null) {
            c.session.active = false;
            DeviceLink link = c.user.devices.get(c.device.id);
            if (link != null) {
                // The link stays listed as logged out and stops counting toward MAX_DEVICES.
                link.loggedOut = true;
                link.updateTime = now();
            }
        }
        return ok(map("uid", String.valueOf(c.user.uid)));
    }

    private Map<String, Object> sendCode(JsonObject b) {
        String email = str(b, "email").trim();
        if (!isEmail(email)) {
            return fail(-101, "bad e-mail address");
        }
        if (!uidByEmail.containsKey(email.toLowerCase())) {
            return fail(-106, "no such account");
        }
        // Only registered addresses get a code. A new code replaces any earlier one for that
        // address.
        String code = randomDigits(6);
        codes.put(email.toLowerCase(), new String[]{code, String.valueOf(now() + CODE_LIFETIME)});
        lastCodes.put(email.toLowerCase(), code);
        return ok(null);
    }

    /** Sets a new password with a valid code; every session of the account ends. */
    private Map<String, Object> resetPassword(Caller c, JsonObject b) {
        // Unlike register and login, the address is not checked with isEmail here; an unknown one
        // gives -106.
        String email = str(b, "email").trim().toLowerCase();
        Integer uid = uidByEmail.get(email);
        if (uid == null) {
            return fail(-106, "no such account");
        }
        String[] code = codes.get(email);
        // The code is checked before the password, so a wrong code with no password gives -108. An
        // empty password leaves the code usable.
        if (code == null || !code[0].equals(str(b, "code").trim()) || Long.parseLong(code[1]) < now()) {
            return fail(-108, "wrong or expired verification code");
        }
        if (str(b, "pwd").isEmpty()) {
            return fail(-2, "no password");
        }
        // The code is removed, so it works only once.
        codes.remove(email);
        User u = users.get(uid);
        u.pwd = str(b, "pwd");
        // Every active session of the account ends and its link is marked logged out. Devices
        // other than the caller's get a login push on their next /v3/enter.
        for (Session s : sessions.values()) {
            if (s.uid == uid && s.active) {
                s.active = false;
                DeviceLink link = u.devices.get(s.deviceId);
                if (link != null) {
                    link.loggedOut = true;
                }
                if (!s.deviceId.equals(c.device.id)) {
                    // A session always comes from a device that resolve registered, so the lookup
                    // finds it.
                    devices.get(s.deviceId).loginPush = true;
                }
            }
        }
        return ok(null);
    }

    private Map<String, Object> accountList(Caller c) {
        // Guests and revoked sessions get -2.
        if (c.session == null) {
            return fail(-2, "not logged in");
        }
        List<Object> list = new ArrayList<>();
        // Insertion order, logged-out links included.
        for (Map.Entry<String, DeviceLink> e : c.user.devices.entrySet()) {
            DeviceLink link = e.getValue();
            list.add(map("name", link.name, "deviceid", e.getKey(),
                    "update_time", (int) (link.updateTime / 1000), "isloginOut", link.loggedOut));
        }
        return ok(list);
    }

    private Map<String, Object> renameDevice(Caller c, JsonObject b) {
        if (c.session == null) {
            return fail(-2, "not logged in");
        }
        // Any linked device of the account can be renamed, logged-out ones too.
        DeviceLink link = c.user.devices.get(str(b, "deviceid"));
        String name = str(b, "name").trim();
        if (link == null || name.isEmpty()) {
            return fail(-2, "no such device or no name");
        }
        link.name = name;
        return ok(null);
    }

    /** Unlinks a device from the account; that device's session answers -5 from then on. */
    private Map<String, Object> unlinkDevice(Caller c, JsonObject b) {
        if (c.session == null) {
            return fail(-2, "not logged in");
        }
        String deviceId = str(b, "deviceid");
        // The link is removed entirely: it leaves the list and frees its slot.
        if (c.user.devices.remove(deviceId) == null) {
            return fail(-2, "no such device");
        }
        for (Session s : sessions.values()) {
            if (s.uid == c.user.uid && s.deviceId.equals(deviceId)) {
                s.active = false;
            }
        }
        Device unlinked = devices.get(deviceId);
        // The caller's own device, if it unlinks itself, loses its session but gets no login push.
        if (unlinked != null && unlinked != c.device) {
            unlinked.loginPush = true;
        }
        return ok(null);
    }

    /** A push of /v3/enter, with the next push id. */
    Map<String, Object> pushOf(String type, String title, String content, int popup) {
        // Also called by StandInServer.setNotice, so notice ids draw from the same counter.
        return map("id", nextPushId++, "type", type, "title", title, "content", content, "popup", popup);
    }

    // ---- for tests -------------------------------------------------------------------------------

    int uidOfEmail(String email) {
        // Trimmed and lower-cased like the stored keys.
        Integer uid = uidByEmail.get(email.trim().toLowerCase());
        return uid == null ? -1 : uid;
    }

    Map<String, String> fcmTokens() {
        Map<String, String> m = new HashMap<>();
        for (Device d : devices.values()) {
            if (d.fcmToken != null) {
                m.put(d.id, d.fcmToken);
            }
        }
        return m;
    }

    Map<String, Object> wealthOf(int uid) {
        User u = users.get(uid);
        // Null for a uid that was never created.
        return u == null ? null : wealth(u);
    }
}
