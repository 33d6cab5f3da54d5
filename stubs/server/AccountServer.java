/*
 * Each request is served under one lock. handle drops the port from Host, merges the query and
 * form-body parameters (body values win), and hands the request to lds, uki or uss; uss also
 * answers any other host. Account names are keyed trimmed and lower-cased, so lookups ignore case.
 * codeOk removes any code it accepts, while verifySendCode only compares, and a new code for an
 * address replaces the old one. Any captcha check uses up its key. Tickets past their expiry are
 * dropped when they are looked up, and an ST sent with a different realm is refused.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the sign-in service the account SDK (com.lenovo.lsf) talks to: the account server
 * uss.example (also under uss.account.example), its profile server uki.example and the discovery
 * service lds.example. Not the real service: a plain replacement, state in memory, that lets the
 * SDK's own calls run. Accounts (e-mail or phone), TGTs and STs per realm, verification codes,
 * captcha keys and one-key SMS requests live in the maps below. No mail or SMS leaves this machine:
 * {@link #code(String)} gives the last code "sent" to an address, {@link #captcha(String)} the text
 * of a captcha image, {@link #receiveSms(String, String)} delivers an SMS to the service.
 * Errors: HTTP 400 with {@code <Error><Code>USS-0nnn</Code></Error>} or
 * {@code {"Error":{"Code":"USS-0nnn"}}}, as the SDK parses each endpoint. 0100 bad account
 * pattern, 0101 wrong password, 0103 unknown account, 0104 account exists, 0120 unknown TGT,
 * 0135 missing parameter or unknown ST, 0140 wrong code or captcha, 0170 password not 4-20
 * characters, 0180 already verified, 0194 a third-party account of that kind is already bound,
 * 0195 the third-party account is bound to another user, 0231 sub-account of the same kind.
 * An ST issued for realm netdisk.example goes into Stubs.SERVICE_TICKETS (ST to user id). User ids
 * count from 10001, past every id that already has a drive folder (CloudDriveServer.ROOT) from an
 * earlier run, so a new account's drive starts empty.
 */
public final class AccountServer implements HttpHandler {
    static final String USS = "uss.example";
    static final String UKI = "uki.example";
    static final String LDS = "lds.example";
    static final long TGT_TTL = 2592000;
    static final long ST_TTL = 86400;
    static final String DISK_REALM = "netdisk.example";

    static final class Account {
        String id;
        String name;
        String password;
        String onekpass;
        boolean verified;
        String alias;
        String nickname;
        String sex = "";
        String birthday;
        String address;
        byte[] avatar;
        int avatarVersion;
        /** Third-party accounts bound: type (qqsns, sina) to third-party id. */
        Map<String, String> thirds = new LinkedHashMap<String, String>();
    }

    static final class Ticket {
        Account account;
        String realm;
        long expires;

        Ticket(Account account, String realm, long ttl) {
            this.account = account;
            this.realm = realm;
            this.expires = System.currentTimeMillis() + ttl * 1000;
        }
    }

    static final class Code {
        String type;
        String value;
    }

    static final class OneKey {
        String password;
        String body;
        String phone;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static final Map<String, Ticket> TGTS = new HashMap<String, Ticket>();
    private static final Map<String, Ticket> STS = new HashMap<String, Ticket>();
    private static final Map<String, Code> CODES = new HashMap<String, Code>();
    private static final Map<String, String> CAPTCHAS = new HashMap<String, String>();
    private static final Map<String, OneKey> ONEKEYS = new HashMap<String, OneKey>();
    /** Access token to the third-party user id it came with (getbythird); binding calls send the token alone. */
    private static final Map<String, String> THIRD_IDS = new HashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int nextId = 10001;

    /** Whether the user id is an account of this stand-in's that is not activated (verified) yet. */
    public static boolean unverified(String id) {
        synchronized (LOCK) {
            for (Account a : ACCOUNTS.values()) {
                if (a.id.equals(id)) {
                    return !a.verified;
                }
            }
        }
        return false;
    }

    static void register() {
        AccountServer server = new AccountServer();
        for (String host : new String[] {USS, "uss.account.example", UKI, LDS}) {
            Stubs.register(host, server);
        }
    }

    /** The last verification code "sent" to this mail address or phone number, or null. */
    public static String code(String address) {
        synchronized (LOCK) {
            Code code = CODES.get(key(address));
            return code == null ? null : code.value;
        }
    }

    /** The text the captcha image for key t shows, or null when no image was asked for it. */
    public static String captcha(String t) {
        synchronized (LOCK) {
            return CAPTCHAS.get(t);
        }
    }

    /** An SMS from a phone reaching the service's number: answers a one-key request whose key it holds. */
    public static void receiveSms(String from, String body) {
        synchronized (LOCK) {
            for (Map.Entry<String, OneKey> e : ONEKEYS.entrySet()) {
                if (body != null && body.contains(e.getKey())) {
                    e.getValue().phone = from;
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> p = params(ex);
        synchronized (LOCK) {
            if (LDS.equals(host)) {
                lds(ex, path, p);
            } else if (UKI.equals(host)) {
                uki(ex, path, p);
            } else {
                uss(ex, path, p);
            }
        }
    }

    private void lds(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String sid = p.get("sid");
        if (!"addr/2.1/query".equals(path) || sid == null) {
            Stubs.send(ex, 400, "text/plain", "bad request");
        } else if ("russ001".equals(sid) || "uss".equals(sid)) {
            Stubs.send(ex, 200, "text/xml", "<Services><SID>" + sid + "</SID><TTL>86400</TTL><Address>https://"
                    + USS + "/</Address></Services>");
        } else {
            Stubs.send(ex, 404, "text/plain", "no service " + sid);
        }
    }

    private void uki(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (path.startsWith("avatar/")) {
            Account a = byId(path.substring("avatar/".length()).replace(".png", ""));
            if (a == null) {
                Stubs.send(ex, 404, "text/plain", "no such image");
            } else {
                Stubs.send(ex, 200, "image/png", a.avatar != null ? a.avatar : solid(96, 96, 0x4A90D9));
            }
        } else if ("userkeyinfo/1.0/get".equals(path)) {
            Ticket st = st(p);
            if (st == null) {
                xmlError(ex, "USS-0135");
            } else {
                String nick = st.account.nickname == null ? "" : st.account.nickname;
                int cut = nick.indexOf(' ');
                Stubs.send(ex, 200, "text/xml", "<oneuser><lastname>" + xml(cut < 0 ? "" : nick.substring(cut + 1))
                        + "</lastname><firstname>" + xml(cut < 0 ? nick : nick.substring(0, cut))
                        + "</firstname></oneuser>");
            }
        } else {
            Stubs.send(ex, 404, "text/plain", "no such page " + path);
        }
    }

    private void uss(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String acct = p.containsKey("email") ? p.get("email") : p.get("msisdn");
        if ("authen/1.2/tgt/user/get".equals(path) || "authen/1.2/tgt/user/get2".equals(path)
                || "authen/1.4/tgt/user/get2".equals(path)) {
            boolean oneKey = path.endsWith("get2");
            Account a = ACCOUNTS.get(key(acct));
            String secret = oneKey ? p.get("onekpass") : p.get("password");
            if (acct == null || secret == null) {
                xmlError(ex, "USS-0135");
            } else if (a == null) {
                xmlError(ex, "USS-0103");
            } else if (!secret.equals(oneKey ? a.onekpass : a.password)) {
                xmlError(ex, "USS-0101");
            } else if (path.startsWith("authen/1.4") && !bindThird(ex, a, p.get("name"), p.get("accesstoken"), true)) {
                return;
            } else {
                ticketInfo(ex, a);
            }
        } else if ("authen/1.2/tgt/renew".equals(path)) {
            Ticket tgt = tgt(p);
            if (tgt == null) {
                xmlError(ex, "USS-0120");
            } else {
                ticketInfo(ex, tgt.account);
            }
        } else if ("authen/1.2/st/getbycredential".equals(path) || "authen/1.2/st/get".equals(path)) {
            Ticket tgt = tgt(p);
            String realm = p.get("realm");
            if (tgt == null) {
                xmlError(ex, "USS-0120");
            } else if (realm == null || realm.isEmpty()) {
                xmlError(ex, "USS-0135");
            } else {
                String st = "ST" + hex(16);
                STS.put(st, new Ticket(tgt.account, realm, ST_TTL));
                if (DISK_REALM.equals(realm)) {
                    Stubs.SERVICE_TICKETS.put(st, tgt.account.id);
                }
                Stubs.send(ex, 200, "text/xml", "<Tickets><TicketInfo><Name>lpsust</Name><Value>" + st
                        + "</Value><TTL>" + ST_TTL + "</TTL></TicketInfo></Tickets>");
            }
        } else if ("verifyst/1.2/getuserinfo".equals(path)) {
            Ticket st = st(p);
            if (st == null) {
                jsonError(ex, "USS-0135");
            } else {
                userInfo(ex, st.account);
            }
        } else if ("autheninfo/1.2/getuserinfobytgt".equals(path)) {
            Ticket tgt = tgt(p);
            if (tgt == null) {
                jsonError(ex, "USS-0120");
            } else {
                userInfo(ex, tgt.account);
            }
        } else if ("authen/1.2/clientlogout".equals(path)) {
            Ticket tgt = p.get("lpsutgt") == null ? null : TGTS.remove(p.get("lpsutgt"));
            if (tgt == null) {
                xmlError(ex, "USS-0120");
            } else {
                ok(ex);
            }
        } else if ("capt/1.2/getimage".equals(path)) {
            String t = p.get("t");
            if (t == null || t.isEmpty()) {
                xmlError(ex, "USS-0135");
            } else {
                String text = digits(5);
                CAPTCHAS.put(t, text);
                Stubs.send(ex, 200, "image/png", captchaImage(text));
            }
        } else if ("accounts1.2/1.4/sendRegLoginClientCode".equals(path)) {
            String mobile = p.get("mobile");
            if (mobile == null || !isPhone(mobile)) {
                Stubs.send(ex, 200, "application/json", "{\"status\":0,\"message\":\"Invalid phone number\"}");
            } else if (!captchaOk(p.get("t"), p.get("code"))) {
                Stubs.send(ex, 200, "application/json", "{\"status\":0,\"message\":\"Wrong captcha\"}");
            } else {
                send(mobile, "login");
                Stubs.send(ex, 200, "application/json", "{\"status\":1}");
            }
        } else if ("accounts1.2/1.4/regLoginClientByCode".equals(path)) {
            String mobile = p.get("mobile");
            if (mobile == null || !codeOk(mobile, "login", p.get("code"))) {
                Stubs.send(ex, 200, "application/json", "{\"status\":0,\"message\":\"Wrong verification code\"}");
            } else {
                Account a = ACCOUNTS.get(key(mobile));
                if (a == null) {
                    a = create(mobile, null);
                }
                a.verified = true;
                String tgt = newTgt(a);
                Stubs.send(ex, 200, "application/json", "{\"status\":1,\"data\":{\"accountId\":\"" + a.id
                        + "\",\"tgt\":\"" + tgt + "\",\"tgtTtl\":\"" + TGT_TTL + "\"}}");
            }
        } else if ("accounts/1.4/getUid".equals(path)) {
            if (!validName(acct)) {
                jsonError(ex, "USS-0100");
            } else if (taken(acct) == null) {
                jsonError(ex, "USS-0103");
            } else {
                Stubs.send(ex, 200, "application/json", "{\"uid\":\"" + taken(acct).id + "\"}");
            }
        } else if ("accounts/1.4/sendVerifyCode".equals(path)) {
            String type = p.get("type");
            Account owner = taken(acct);
            if (!validName(acct) || type == null) {
                xmlError(ex, acct == null || type == null ? "USS-0135" : "USS-0100");
            } else if (("1".equals(type) || "4".equals(type) || "5".equals(type)) && owner != null) {
                xmlError(ex, "USS-0104");
            } else if ("2".equals(type) && owner == null) {
                xmlError(ex, "USS-0103");
            } else if (("4".equals(type) || "5".equals(type)) && tgt(p) == null) {
                xmlError(ex, "USS-0120");
            } else {
                send(acct, type);
                ok(ex);
            }
        } else if ("accounts/1.4/verifySendCode".equals(path)) {
            Code c = CODES.get(key(acct));
            if (c == null || !c.type.equals(p.get("type")) || !c.value.equals(p.get("code"))) {
                xmlError(ex, "USS-0140");
            } else {
                ok(ex);
            }
        } else if ("accounts/1.4/regLogin".equals(path)) {
            Account a = ACCOUNTS.get(key(acct));
            String password = p.get("password");
            if (!validName(acct)) {
                xmlError(ex, "USS-0100");
            } else if (!codeOk(acct, "1", p.get("code"))) {
                xmlError(ex, "USS-0140");
            } else if (a == null && password != null && !passwordOk(password)) {
                xmlError(ex, "USS-0170");
            } else {
                if (a == null) {
                    a = create(acct, password);
                }
                a.verified = true;
                ticketInfo(ex, a);
            }
        } else if ("accounts/1.2/user/newdevice".equals(path)) {
            String password = p.get("password");
            if (!validName(acct)) {
                xmlError(ex, acct == null ? "USS-0135" : "USS-0100");
            } else if (taken(acct) != null) {
                xmlError(ex, "USS-0104");
            } else if (!passwordOk(password)) {
                xmlError(ex, "USS-0170");
            } else if (!captchaOk(p.get("t"), p.get("c"))) {
                xmlError(ex, "USS-0140");
            } else {
                create(acct, password);
                send(acct, "verify");
                ok(ex);
            }
        } else if ("accounts/1.2/passwd/modify".equals(path)) {
            Account a = ACCOUNTS.get(key(acct));
            if (a == null) {
                xmlError(ex, "USS-0103");
            } else if (a.password == null || !a.password.equals(p.get("password"))) {
                xmlError(ex, "USS-0101");
            } else if (!passwordOk(p.get("newpassword"))) {
                xmlError(ex, "USS-0170");
            } else {
                a.password = p.get("newpassword");
                ok(ex);
            }
        } else if ("accounts/1.4/mpwd".equals(path)) {
            Account a = ACCOUNTS.get(key(acct));
            String type = p.get("type");
            String proof = p.get("verifycode");
            if (a == null) {
                xmlError(ex, "USS-0103");
            } else if ("3".equals(type) && (proof == null || TGTS.get(proof) == null
                    || TGTS.get(proof).account != a || TGTS.get(proof).expires < System.currentTimeMillis())) {
                xmlError(ex, "USS-0120");
            } else if (!"3".equals(type) && !codeOk(a.name, type, proof)) {
                xmlError(ex, "USS-0140");
            } else if (!passwordOk(p.get("password"))) {
                xmlError(ex, "USS-0170");
            } else {
                a.password = p.get("password");
                ok(ex);
            }
        } else if ("accounts/1.2/passwd/forgot".equals(path)) {
            if (!captchaOk(p.get("t"), p.get("c"))) {
                xmlError(ex, "USS-0140");
            } else if (ACCOUNTS.get(key(acct)) == null) {
                xmlError(ex, "USS-0103");
            } else {
                send(acct, "2");
                ok(ex);
            }
        } else if ("authen/1.2/user/checkLgState".equals(path)) {
            Ticket st = st(p);
            Account a = ACCOUNTS.get(key(acct));
            if (a == null) {
                xmlError(ex, "USS-0103");
            } else if (st == null || st.account != a) {
                xmlError(ex, "USS-0135");
            } else if (a.password == null || !a.password.equals(p.get("password"))) {
                xmlError(ex, "USS-0101");
            } else {
                ok(ex);
            }
        } else if ("accounts/1.4/changeAccount".equals(path)) {
            Account a = ACCOUNTS.get(key(p.get("oaccount")));
            String naccount = p.get("naccount");
            if (a == null) {
                xmlError(ex, "USS-0103");
            } else if (a.password == null || !a.password.equals(p.get("password"))) {
                xmlError(ex, "USS-0101");
            } else if (!validName(naccount)) {
                xmlError(ex, "USS-0100");
            } else if (taken(naccount) != null) {
                xmlError(ex, "USS-0104");
            } else if (!codeOk(naccount, "4", p.get("ncode"))) {
                xmlError(ex, "USS-0140");
            } else {
                ACCOUNTS.remove(key(a.name));
                a.name = naccount;
                a.verified = true;
                ACCOUNTS.put(key(naccount), a);
                ok(ex);
            }
        } else if ("accounts/1.2/v/gotoverify".equals(path)) {
            Ticket tgt = tgt(p);
            String object = p.get("verifyobject");
            if (tgt == null) {
                xmlError(ex, "USS-0120");
            } else if (object == null || !(object.equalsIgnoreCase(tgt.account.name)
                    || object.equalsIgnoreCase(tgt.account.alias))) {
                xmlError(ex, "USS-0135");
            } else if (object.equalsIgnoreCase(tgt.account.name) && tgt.account.verified) {
                xmlError(ex, "USS-0180");
            } else {
                send(object, "verify");
                ok(ex);
            }
        } else if ("accounts/1.2/v/verifymsisdn".equals(path)) {
            Ticket tgt = tgt(p);
            String msisdn = p.get("msisdn");
            if (tgt == null) {
                xmlError(ex, "USS-0120");
            } else if (msisdn == null || !msisdn.equals(tgt.account.name) || !codeOk(msisdn, "verify", p.get("c"))) {
                xmlError(ex, "USS-0140");
            } else {
                tgt.account.verified = true;
                ok(ex);
            }
        } else if ("accounts/1.2/v/verifymail".equals(path)) {
            // The link of the activation mail gotoverify "sends" (GET, as a mail reader opens it).
            Account a = ACCOUNTS.get(key(acct));
            if (a == null || !codeOk(acct, "verify", p.get("c"))) {
                xmlError(ex, "USS-0140");
            } else {
                a.verified = true;
                Stubs.send(ex, 200, "text/html", "<html><body>Account activated</body></html>");
            }
        } else if ("accounts/1.2/v/getverificationstatus".equals(path)) {
            Ticket tgt = tgt(p);
            if (tgt == null) {
                xmlError(ex, "USS-0120");
            } else {
                Stubs.send(ex, 200, "text/xml", "<verification><status>" + (tgt.account.verified ? 1 : 0)
                        + "</status></verification>");
            }
        } else if ("accounts/1.2/v/getinfo".equals(path)) {
            Account a = ACCOUNTS.get(key(acct));
            if (a == null) {
                xmlError(ex, "USS-0103");
            } else if (a.password == null || !a.password.equals(p.get("password"))) {
                xmlError(ex, "USS-0101");
            } else {
                Stubs.send(ex, 200, "text/xml", "<verification><status>" + (a.verified ? 1 : 0)
                        + "</status></verification>");
            }
        } else if ("accounts/1.4/bindAccount".equals(path)) {
            Ticket tgt = tgt(p);
            String sub = p.get("asaccount");
            if (tgt == null) {
                xmlError(ex, "USS-0120");
            } else if (sub == null || p.get("ascode") == null) {
                xmlError(ex, "USS-0135");
            } else if (!validName(sub)) {
                xmlError(ex, "USS-0100");
            } else if (isPhone(sub) == isPhone(tgt.account.name)) {
                xmlError(ex, "USS-0231");
            } else if (taken(sub) != null) {
                xmlError(ex, "USS-0104");
            } else if (!codeOk(sub, "5", p.get("ascode"))) {
                xmlError(ex, "USS-0140");
            } else {
                tgt.account.alias = sub;
                ok(ex);
            }
        } else if ("accounts/1.4/unbindAccount".equals(path)) {
            Ticket tgt = tgt(p);
            String sub = p.get("asaccount");
            if (tgt == null) {
                jsonError(ex, "USS-0120");
            } else if (sub == null || !sub.equalsIgnoreCase(tgt.account.alias)) {
                jsonError(ex, "USS-0135");
            } else {
                tgt.account.alias = null;
                ok(ex);
            }
        } else if ("accounts/1.4/user/new/sms".equals(path)) {
            String password = p.get("password");
            if (password == null || p.get("deviceid") == null) {
                xmlError(ex, "USS-0135");
            } else {
                String k = hex(8);
                OneKey one = new OneKey();
                one.password = password;
                one.body = "ID " + k;
                ONEKEYS.put(k, one);
                Stubs.send(ex, 200, "text/xml", "<sms><k>" + k + "</k><ttl>300</ttl><from>" + "1069000" + "</from><to>"
                        + "1069000" + "</to><body>" + one.body + "</body></sms>");
            }
        } else if ("accounts/1.4/user/q/sms".equals(path)) {
            OneKey one = p.get("k") == null ? null : ONEKEYS.get(p.get("k"));
            if (one == null) {
                xmlError(ex, "USS-0135");
            } else if (one.phone == null) {
                Stubs.send(ex, 200, "text/xml", "<result><status>-1</status></result>");
            } else {
                Account a = ACCOUNTS.get(key(one.phone));
                boolean created = a == null;
                if (created) {
                    a = create(one.phone, null);
                }
                a.onekpass = one.password;
                a.verified = true;
                ONEKEYS.remove(p.get("k"));
                Stubs.send(ex, 200, "text/xml", "<result><username>" + xml(a.name) + "</username><password>"
                        + one.password + "</password><status>" + (created ? 0 : 1) + "</status><flag>"
                        + (a.password == null ? 0 : 1) + "</flag></result>");
            }
        } else if ("authenthird/1.0/getBindThirdList".equals(path)) {
            Ticket tgt = tgt(p);
            if (tgt == null) {
                jsonError(ex, "USS-0120");
            } else {
                StringBuilder json = new StringBuilder("{");
                for (Map.Entry<String, String> e : tgt.account.thirds.entrySet()) {
                    json.append(json.length() > 1 ? "," : "").append('"').append(json(e.getKey()))
                            .append("\":[{\"tid\":\"").append(json(e.getValue())).append("\"}]");
                }
                Stubs.send(ex, 200, "application/json", json.append('}').toString());
            }
        } else if ("authenthird/1.0/unBindThird".equals(path)) {
            Ticket tgt = tgt(p);
            String type = p.get("thirdpartyname");
            if (tgt == null) {
                jsonError(ex, "USS-0120");
            } else if (type == null || p.get("tid") == null || !p.get("tid").equals(tgt.account.thirds.get(type))) {
                jsonError(ex, "USS-0135");
            } else {
                tgt.account.thirds.remove(type);
                ok(ex);
            }
        } else if ("authenthird/1.0/tgt/bindThird".equals(path)) {
            Ticket tgt = tgt(p);
            if (tgt == null) {
                xmlError(ex, "USS-0120");
            } else if (bindThird(ex, tgt.account, p.get("thirdpartyname"), p.get("accesstoken"), true)) {
                ok(ex);
            }
        } else if ("authenthird/1.0/thirdLoginBind".equals(path)) {
            Account a = ACCOUNTS.get(key(acct));
            String password = p.get("password");
            if (acct == null || password == null) {
                jsonError(ex, "USS-0135");
            } else if ("1".equals(p.get("regist")) && taken(acct) != null) {
                jsonError(ex, "USS-0104");
            } else if ("1".equals(p.get("regist")) && !validName(acct)) {
                jsonError(ex, "USS-0100");
            } else if ("1".equals(p.get("regist")) && !passwordOk(password)) {
                jsonError(ex, "USS-0170");
            } else if (!"1".equals(p.get("regist")) && a == null) {
                jsonError(ex, "USS-0103");
            } else if (!"1".equals(p.get("regist")) && !password.equals(a.password)) {
                jsonError(ex, "USS-0101");
            } else {
                Account owner = a == null ? new Account() : a;
                if (bindThird(ex, owner, p.get("thirdpartyname"), p.get("accesstoken"), false)) {
                    if (a == null) {
                        a = create(acct, password);
                        a.thirds.putAll(owner.thirds);
                    }
                    Stubs.send(ex, 200, "application/json", "{\"tgt\":\"" + newTgt(a) + "\",\"ttl\":\"" + TGT_TTL
                            + "\",\"uid\":\"" + a.id + "\",\"userName\":\"" + json(a.name) + "\"}");
                }
            }
        } else if ("authenthird/1.0/tgt/getbythird".equals(path) || "authenthird/1.0/tgt/getTgtRegBind".equals(path)) {
            String type = p.get("thirdpartyname");
            String tid = acct != null ? acct : p.get("accesstoken");
            if (acct != null && p.get("accesstoken") != null) {
                THIRD_IDS.put(p.get("accesstoken"), acct);
            }
            Account a = type == null || tid == null ? null : byThird(type, tid);
            if (type == null || tid == null) {
                xmlError(ex, "USS-0135");
            } else if (a == null && path.endsWith("getbythird")) {
                Stubs.send(ex, 400, "text/xml", "<Error><Code>USS-0103</Code><ScreenName>" + xml(tid)
                        + "</ScreenName></Error>");
            } else {
                if (a == null) {
                    a = create(type + "_" + tid, null);
                    a.thirds.put(type, tid);
                }
                ticketInfo(ex, a);
            }
        } else if ("thirdparty/1.2/user3rd/getappkey".equals(path)) {
            String name = p.get("thirdname");
            if (name == null) {
                xmlError(ex, "USS-0135");
            } else {
                Stubs.send(ex, 200, "text/xml", "<appkey><keyvalue>" + xml(name) + "-app</keyvalue><callbackurl>https://"
                        + USS + "/thirdparty/callback</callbackurl></appkey>");
            }
        } else if ("authennoup/1.0/tgt/getbypass".equals(path)) {
            Ticket st = "lpsust".equals(p.get("passtype")) ? STS.get(p.get("passvalue")) : null;
            if (st == null || st.expires < System.currentTimeMillis()) {
                xmlError(ex, "USS-0135");
            } else {
                ticketInfo(ex, st.account);
            }
        } else if ("uki/1.0/getukiuserinfohtml".equals(path)) {
            Ticket st = st(p);
            if (st == null) {
                jsonError(ex, "USS-0135");
            } else {
                Account a = st.account;
                StringBuilder json = new StringBuilder("{\"INFO\":{\"USERNAME\":\"").append(json(a.name))
                        .append("\",\"SEX\":\"").append(json(a.sex)).append('"');
                field(json, "NICKNAME", a.nickname);
                field(json, "ADDRESS", a.address);
                field(json, "BIRTHDAY", a.birthday);
                Stubs.send(ex, 200, "application/json", json.append("}}").toString());
            }
        } else if ("uki/1.0/setukiuserinfohtml".equals(path)) {
            Ticket st = st(p);
            String info = p.get("info");
            Map<String, String> values = info == null ? null : flatJson(info);
            if (st == null || values == null || values.isEmpty()) {
                jsonError(ex, "USS-0135");
            } else {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    if ("nickname".equals(e.getKey())) {
                        st.account.nickname = e.getValue();
                    } else if ("sex".equals(e.getKey())) {
                        st.account.sex = e.getValue();
                    } else if ("address".equals(e.getKey())) {
                        st.account.address = e.getValue();
                    } else if ("birthday".equals(e.getKey())) {
                        st.account.birthday = e.getValue();
                    }
                }
                // The SDK returns a 200 body as is in place of an error code: an empty one means done.
                ok(ex);
            }
        } else if ("uki/1.0/getimageinfo".equals(path)) {
            Ticket st = st(p);
            if (st == null) {
                jsonError(ex, "USS-0135");
            } else {
                portrait(ex, st.account);
            }
        } else if ("uki/1.0/uploadjhtml".equals(path)) {
            Ticket st = st(p);
            byte[] image = p.get("imagedata") == null ? null : image(p.get("imagedata"));
            if (st == null || image == null) {
                jsonError(ex, "USS-0135");
            } else {
                st.account.avatar = image;
                st.account.avatarVersion++;
                portrait(ex, st.account);
            }
        } else if ("wsdk/ssostatussingle.jhtml".equals(path)) {
            Ticket tgt = p.get("ticket") == null ? null : TGTS.get(p.get("ticket"));
            String type = p.get("singleAuth");
            String message;
            if (tgt == null) {
                message = "USS-0120";
            } else if (tgt.account.thirds.containsKey(type)) {
                message = "USS-0194";
            } else {
                tgt.account.thirds.put(type, hex(8));
                message = "bound";
            }
            String target = "openapp.lenovoid://" + URLEncoder.encode(message, "UTF-8");
            Stubs.send(ex, 200, "text/html", "<html><head><script>location.href='" + target
                    + "';</script></head><body><a href=\"" + target + "\">" + message + "</a></body></html>");
        } else {
            xmlError(ex, "USS-0135");
        }
    }

    // ---- state helpers

    private static String key(String account) {
        return account == null ? null : account.trim().toLowerCase();
    }

    private static Account create(String name, String password) {
        Account a = new Account();
        while (new File(CloudDriveServer.ROOT, String.valueOf(nextId)).exists()) {
            nextId++;
        }
        a.id = String.valueOf(nextId++);
        a.name = name;
        a.password = password;
        ACCOUNTS.put(key(name), a);
        return a;
    }

    private static Account byId(String id) {
        for (Account a : ACCOUNTS.values()) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static Account byThird(String type, String tid) {
        for (Account a : ACCOUNTS.values()) {
            if (tid.equals(a.thirds.get(type))) {
                return a;
            }
        }
        return null;
    }

    /** The account that holds this name as its login name or as its bound sub-account, or null. */
    private static Account taken(String name) {
        if (name == null) {
            return null;
        }
        Account a = ACCOUNTS.get(key(name));
        if (a != null) {
            return a;
        }
        for (Account b : ACCOUNTS.values()) {
            if (name.equalsIgnoreCase(b.alias)) {
                return b;
            }
        }
        return null;
    }

    private static boolean bindThird(HttpExchange ex, Account a, String type, String tid, boolean xml)
            throws IOException {
        String error = null;
        tid = THIRD_IDS.getOrDefault(tid, tid);
        if (type == null || tid == null) {
            error = "USS-0135";
        } else if (byThird(type, tid) != null && byThird(type, tid) != a) {
            error = "USS-0195";
        } else if (a.thirds.containsKey(type) && !tid.equals(a.thirds.get(type))) {
            error = "USS-0194";
        }
        if (error != null) {
            if (xml) {
                xmlError(ex, error);
            } else {
                jsonError(ex, error);
            }
            return false;
        }
        a.thirds.put(type, tid);
        return true;
    }

    private static Ticket tgt(Map<String, String> p) {
        return live(TGTS, p.get("lpsutgt"));
    }

    private static Ticket st(Map<String, String> p) {
        Ticket st = live(STS, p.get("lpsust"));
        return st != null && p.get("realm") != null && !p.get("realm").equals(st.realm) ? null : st;
    }

    private static Ticket live(Map<String, Ticket> tickets, String value) {
        Ticket t = value == null ? null : tickets.get(value);
        if (t != null && t.expires < System.currentTimeMillis()) {
            tickets.remove(value);
            return null;
        }
        return t;
    }

    private static String newTgt(Account a) {
        String tgt = "TGT" + hex(16);
        TGTS.put(tgt, new Ticket(a, null, TGT_TTL));
        return tgt;
    }

    private static void send(String address, String type) {
        Code c = new Code();
        c.type = type;
        c.value = digits(6);
        CODES.put(key(address), c);
    }

    private static boolean codeOk(String address, String type, String value) {
        Code c = CODES.get(key(address));
        if (c == null || value == null || !c.type.equals(type) || !c.value.equals(value)) {
            return false;
        }
        CODES.remove(key(address));
        return true;
    }

    private static boolean captchaOk(String t, String text) {
        String expected = t == null ? null : CAPTCHAS.remove(t);
        return expected != null && expected.equalsIgnoreCase(text);
    }

    private static boolean isPhone(String name) {
        return name != null && name.matches("\\+?\\d{5,15}");
    }

    private static boolean validName(String name) {
        return isPhone(name) || (name != null && name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
    }

    private static boolean passwordOk(String password) {
        return password != null && password.length() >= 4 && password.length() <= 20;
    }

    private static String hex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            s.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return s.toString();
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    // ---- replies

    private static void ok(HttpExchange ex) throws IOException {
        Stubs.send(ex, 200, "text/plain", "");
    }

    private static void ticketInfo(HttpExchange ex, Account a) throws IOException {
        Stubs.send(ex, 200, "text/xml", "<TicketInfo><Value>" + newTgt(a) + "</Value><TTL>" + TGT_TTL + "</TTL><Userid>"
                + a.id + "</Userid><Username>" + xml(a.name) + "</Username></TicketInfo>");
    }

    private static void userInfo(HttpExchange ex, Account a) throws IOException {
        StringBuilder json = new StringBuilder("{\"IdentityInfo\":{\"AccountID\":\"").append(a.id)
                .append("\",\"Username\":\"").append(json(a.name)).append("\",\"verified\":\"")
                .append(a.verified ? 1 : 0).append("\",\"location\":\"cn\"");
        if (a.alias != null) {
            json.append(",\"Alias\":[{\"AliasName\":\"").append(json(a.alias)).append("\",\"AliasVerified\":\"1\"}]");
        }
        Stubs.send(ex, 200, "application/json", json.append("}}").toString());
    }

    private static void portrait(HttpExchange ex, Account a) throws IOException {
        Stubs.send(ex, 200, "application/json", "{\"INFO\":{\"versionkey\":\"" + a.avatarVersion
                + "\",\"uri\":\"https://" + UKI + "/avatar/" + a.id + ".png?v=" + a.avatarVersion + "\"}}");
    }

    private static void xmlError(HttpExchange ex, String code) throws IOException {
        Stubs.send(ex, 400, "text/xml", "<Error><Code>" + code + "</Code></Error>");
    }

    private static void jsonError(HttpExchange ex, String code) throws IOException {
        Stubs.send(ex, 400, "application/json", "{\"Error\":{\"Code\":\"" + code + "\"}}");
    }

    private static void field(StringBuilder json, String name, String value) {
        if (value != null) {
            json.append(",\"").append(name).append("\":\"").append(json(value)).append('"');
        }
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String json(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The string members of a flat JSON object such as {"nickname":"Ann"}; null when it is not one. */
    private static Map<String, String> flatJson(String s) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)").matcher(s);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3) : m.group(2);
            out.put(unescape(m.group(1)), "null".equals(value) && m.group(3) == null ? null : unescape(value));
        }
        return s.trim().startsWith("{") ? out : null;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'u' && i + 4 < s.length()) {
                    out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n == 'b' ? '\b' : n == 'f' ? '\f' : n);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Uploaded image data: Base64 text of the image (plain or URL-safe), else the bytes as sent. */
    private static byte[] image(String data) {
        try {
            return java.util.Base64.getMimeDecoder().decode(data.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    // ---- request

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        parse(body.toString("UTF-8"), p);
        return p;
    }

    private static void parse(String form, Map<String, String> p) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    // ---- images

    /** 3x5 pixel digits, one row of three bits per line, top to bottom. */
    private static final int[][] DIGITS = {
        {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
        {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7},
    };

    private static byte[] captchaImage(String text) throws IOException {
        int scale = 6;
        BufferedImage image = new BufferedImage(text.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xF2F2F2);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            int[] rows = DIGITS[text.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((rows[row] >> (2 - col) & 1) != 0) {
                        int x0 = scale + (i * 4 + col) * scale;
                        int y0 = (row + 1) * scale;
                        for (int x = x0; x < x0 + scale; x++) {
                            for (int y = y0; y < y0 + scale; y++) {
                                image.setRGB(x, y, 0x1A3D7C);
                            }
                        }
                    }
                }
            }
        }
        return png(image);
    }

    private static byte[] solid(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
