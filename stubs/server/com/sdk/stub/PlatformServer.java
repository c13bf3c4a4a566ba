/*
 * Each request's path and form body are handled under the server object's lock, the same lock
 * every test accessor takes. A request is first recorded in paths. A files/ path is then served
 * from files, and a path with a pending failNext count uses up one 500. Anything else goes to
 * answer, which first checks the MD5 signature of the param field in decode and answers -2 if it
 * fails. The fields of param are then read by position for each path. Tokens created by session
 * tie later requests to an account, and a code from sendCode is removed once takeCode matches it.
 */
package com.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the game platform's server, which cannot be had here: a small HTTP server on
 * loopback that keeps accounts, phones, emails, one-time codes, tokens, orders, roles and
 * play-time reports in memory and answers every path the SDK posts to from them. Answers are
 * {"code":N,"result":...} with the codes the SDK's screens branch on. Codes it would send by SMS
 * or mail are logged and kept for a test to read (lastCode). Billing is not rebuilt: an order stays
 * unpaid unless a test calls markPaid.
 */
public class PlatformServer {

    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public static final class Account {
        public String name, pwd, uid, phone = "", mail = "", device = "";
        public boolean minor, closed;
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> registTokens = new HashMap<>();
    private final Map<String, String> bindNames = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, List<Map<String, String>>> roles = new HashMap<>();
    private final List<Map<String, String>> aliveReports = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** What index/init answers; a test may change it. */
    public final JSONObject settings = new JSONObject();
    /** What index/hot_update answers; empty offers no fix. */
    public final JSONObject hotFix = new JSONObject();

    public PlatformServer(int port) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        settings.put("show_switch", 15).put("first_color", "#ff6d19").put("second_color", "#1e88e5")
                .put("lb_title", "").put("lb_content", "").put("is_float", 0).put("package_code", "demo")
                .put("menu", new JSONArray().put(new JSONObject().put("id", "0").put("url", "https://api.platform.example/usercenter")));
    }

    public PlatformServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address the SDK's settings point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- what a test may read or set ----

    public synchronized String lastCode(String phoneOrMail) {
        return codes.get(phoneOrMail);
    }

    public synchronized void setMinor(String name, boolean minor) {
        accounts.get(name).minor = minor;
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    public synchronized String createAccount(String name, String pwd) {
        return newAccount(name, pwd, "").uid;
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).put("paid", "1");
    }

    public synchronized List<String> orderIds() {
        return new ArrayList<>(orders.keySet());
    }

    public synchronized Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<Map<String, String>> roles(String uid) {
        return roles.getOrDefault(uid, Collections.emptyList());
    }

    public synchronized List<Map<String, String>> aliveReports() {
        return new ArrayList<>(aliveReports);
    }

    /** The paths asked, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** The next n requests for path answer HTTP 500. */
    public synchronized void failNext(String path, int n) {
        failures.put(path, n);
    }

    /** Serves bytes at base address + "files/" + name. */
    public synchronized String serveFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return baseUrl() + "files/" + name;
    }

    // ---- the protocol ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = read(exchange.getRequestBody());
        int status = 200;
        byte[] answer;
        synchronized (this) {
            paths.add(path);
            Integer failing = failures.get(path);
            if (path.startsWith("files/")) {
                answer = files.get(path.substring("files/".length()));
                status = answer == null ? 404 : 200;
            } else if (failing != null && failing > 0) {
                failures.put(path, failing - 1);
                status = 500;
                answer = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                try {
                    answer = answer(path, form(new String(body, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        }
        if (answer == null) {
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static JSONObject reply(int code, Object result) throws JSONException {
        return new JSONObject().put("code", code).put("result", result);
    }

    private JSONObject answer(String path, Map<String, String> form) throws JSONException {
        String[] f = new String[0];
        if (form.containsKey("param")) {
            f = decode(form.get("param"));
            if (f == null) {
                return reply(-2, "sign error");
            }
        }
        switch (path) {
            case "index/init":
                return reply(0, settings);
            case "index/hot_update":
                return reply(0, hotFix);
            case "user/login":
                return login(f[0], f[1]);
            case "userExt/new_uname":
                return reply(0, freeName());
            case "user/register":
                return register(f[0], f[1], f[4]);
            case "user/phone_login_pin":
            case "user/phone_register_pin":
                if (path.equals("user/phone_register_pin") && byPhone(f[0]) != null) {
                    return reply(-4, "该手机号已注册");
                }
                sendCode(f[0]);
                return reply(0, "ok");
            case "user/phone_login":
                return phoneLogin(f[0], f[1]);
            case "user/phone_register":
                return phoneRegister(f[0], f[1]);
            case "user/phone_register_pwd":
                return phoneSetPwd(f[0], f[1], f[2]);
            case "user/phone_bind2":
                return bindPhoneCode(f[2], f[3], f[4]);
            case "user/phone_bind_verify":
                return bindPhone(f[0], f[1], f[2]);
            case "user/pwd_getback2":
                return findPwd(f[2], f[3], f[4]);
            case "user/pwd_change":
                return changePwd(f[0], f[1], f[2]);
            case "user/email_bind":
                return bindEmail(f[2], f[3], f[4]);
            case "user/email_unbind":
            case "user/phone_unbind_pin":
            case "user/phone_unbind":
            case "user/cancel":
                return tokenRequest(path, tokens.get(f[2]), f.length > 3 ? f[3] : "");
            case "user_health/info":
                return healthInfo(tokens.get(form.get("token")));
            case "user_health/alive":
                aliveReports.add(form);
                return reply(0, "ok");
            case "pay/order":
                return order(form);
            case "pay/result":
                return payResult(form);
            case "role/upload":
                return role(form);
            default:
                return reply(-2, "unknown path " + path);
        }
    }

    /** Fields of the SDK's encoding: Base64 or not, URL-encoded, comma-joined, MD5-signed. */
    public static String[] decode(String param) {
        String text = param.contains(",") ? param : new String(Base64.getDecoder().decode(param), StandardCharsets.UTF_8);
        int last = text.lastIndexOf(',');
        if (last < 0 || !md5(text.substring(0, last) + SIGN_KEY).equals(text.substring(last + 1))) {
            return null;
        }
        String[] fields = text.substring(0, last).split(",", -1);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = URLDecoder.decode(fields[i], StandardCharsets.UTF_8);
        }
        return fields;
    }

    private JSONObject login(String name, String pwd) throws JSONException {
        Account account = accounts.get(name);
        if (account == null || account.closed || !account.pwd.equals(pwd)) {
            return reply(-1, "账号或密码错误");
        }
        return reply(0, session(account, false));
    }

    private JSONObject session(Account account, boolean isRegister) throws JSONException {
        String token = "t" + Long.toHexString(random.nextLong());
        tokens.put(token, account);
        return new JSONObject().put("uid", account.uid).put("tokenid", token).put("uname", account.name).put("is_register", isRegister);
    }

    private String freeName() {
        String name;
        do {
            name = "sh" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        return name;
    }

    private Account newAccount(String name, String pwd, String device) {
        Account account = new Account();
        account.name = name;
        account.pwd = pwd;
        account.device = device;
        account.uid = String.valueOf(10000 + accounts.size());
        accounts.put(name, account);
        return account;
    }

    /** Without a name the server gives one, once per device: a second time it answers -12 with it. */
    private JSONObject register(String name, String pwd, String device) throws JSONException {
        if (pwd.length() < 6 || pwd.length() > 15) {
            return reply(-2, "密码长度为6到15位");
        }
        String givenTo = "";
        if (name.isEmpty()) {
            for (Account account : accounts.values()) {
                if (!device.isEmpty() && account.device.equals(device)) {
                    return reply(-12, "该设备已注册过账号").put("extra", new JSONObject().put("u", account.name).put("t", account.pwd).toString());
                }
            }
            name = freeName();
            givenTo = device;
        } else if (accounts.containsKey(name)) {
            return reply(-4, "USER_EXISTS");
        }
        return reply(0, session(newAccount(name, pwd, givenTo), true));
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone) && !account.closed) {
                return account;
            }
        }
        return null;
    }

    private void sendCode(String to) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(to, code);
        System.out.println("[platform stand-in] code for " + to + ": " + code);
    }

    private boolean takeCode(String to, String code) {
        if (code.isEmpty() || !code.equals(codes.get(to))) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    private JSONObject phoneLogin(String phone, String code) throws JSONException {
        if (!takeCode(phone, code)) {
            return reply(-1, "验证码错误");
        }
        Account account = byPhone(phone);
        boolean isNew = account == null;
        if (isNew) {
            account = newAccount(phone, Long.toHexString(random.nextLong()), "");
            account.phone = phone;
        }
        return reply(0, session(account, isNew));
    }

    private JSONObject phoneRegister(String phone, String code) throws JSONException {
        if (byPhone(phone) != null || accounts.containsKey(phone)) {
            return reply(-7, "该手机号已注册");
        }
        if (!takeCode(phone, code)) {
            return reply(-1, "验证码错误");
        }
        String token = "r" + Long.toHexString(random.nextLong());
        registTokens.put(phone, token);
        return reply(0, token);
    }

    private JSONObject phoneSetPwd(String phone, String pwd, String token) throws JSONException {
        if (!token.equals(registTokens.remove(phone))) {
            return reply(-99, "注册失败");
        }
        Account account = newAccount(phone, pwd, "");
        account.phone = phone;
        return reply(0, session(account, true));
    }

    private JSONObject bindPhoneCode(String name, String pwd, String phone) throws JSONException {
        Account account = accounts.get(name);
        if (account == null || !account.pwd.equals(pwd)) {
            return reply(-9, "账号或密码错误");
        }
        JSONObject refused = bindRefusal(account, phone);
        if (refused != null) {
            return refused;
        }
        bindNames.put(phone, name);
        sendCode(phone);
        return reply(0, new JSONObject().put("token", "b" + Long.toHexString(random.nextLong())));
    }

    /** -8 when the account has a phone already, -7 when another account has the phone, else null. */
    private JSONObject bindRefusal(Account account, String phone) throws JSONException {
        if (!account.phone.isEmpty()) {
            return reply(-8, "该账号已绑定手机");
        }
        if (byPhone(phone) != null) {
            return reply(-7, "该手机已被绑定");
        }
        return null;
    }

    /** Binds only for the account that asked for the code with its password. */
    private JSONObject bindPhone(String name, String phone, String code) throws JSONException {
        Account account = accounts.get(name);
        JSONObject refused = account == null ? null : bindRefusal(account, phone);
        if (refused != null) {
            return refused;
        }
        if (account == null || !name.equals(bindNames.get(phone)) || !takeCode(phone, code)) {
            return reply(-1, "验证码错误");
        }
        account.phone = phone;
        return reply(0, "ok");
    }

    private JSONObject findPwd(String name, String contact, String type) throws JSONException {
        Account account = accounts.get(name);
        if (account == null || account.closed) {
            return reply(-2, "账号不存在");
        }
        if (type.equals("mail") ? !contact.equals(account.mail) : !contact.equals(account.phone)) {
            return reply(type.equals("mail") ? -10 : -11, "联系方式不符");
        }
        account.pwd = String.valueOf(100000 + random.nextInt(900000));
        codes.put(contact, account.pwd);
        System.out.println("[platform stand-in] new password for " + name + " sent to " + contact + ": " + account.pwd);
        return reply(0, "ok");
    }

    private JSONObject changePwd(String name, String oldPwd, String newPwd) throws JSONException {
        Account account = accounts.get(name);
        if (account == null || account.closed) {
            return reply(-2, "账号不存在");
        }
        if (!account.pwd.equals(oldPwd)) {
            return reply(-9, "原密码错误");
        }
        account.pwd = newPwd;
        return reply(0, "ok");
    }

    private JSONObject bindEmail(String name, String pwd, String mail) throws JSONException {
        Account account = accounts.get(name);
        if (account == null || !account.pwd.equals(pwd)) {
            return reply(-9, "密码错误");
        }
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply(1, "邮箱格式不正确");
        }
        if (!account.mail.isEmpty()) {
            return reply(-8, "该账号已绑定邮箱");
        }
        for (Account other : accounts.values()) {
            if (mail.equals(other.mail)) {
                return reply(-7, "该邮箱已被绑定");
            }
        }
        account.mail = mail;
        return reply(0, "ok");
    }

    private JSONObject tokenRequest(String path, Account account, String code) throws JSONException {
        if (account == null || account.closed) {
            return reply(-2, "登录已失效");
        }
        if (path.equals("user/cancel")) {
            account.closed = true;
            tokens.values().removeIf(a -> a == account);
            return reply(0, "ok");
        }
        if (path.equals("user/email_unbind")) {
            if (account.mail.isEmpty()) {
                return reply(-11, "未绑定邮箱");
            }
            account.mail = "";
            return reply(0, "ok");
        }
        if (account.phone.isEmpty()) {
            return reply(-11, "未绑定手机");
        }
        if (path.equals("user/phone_unbind_pin")) {
            sendCode(account.phone);
            return reply(0, "ok");
        }
        if (!takeCode(account.phone, code)) {
            return reply(-1, "验证码错误");
        }
        account.phone = "";
        return reply(0, "ok");
    }

    private JSONObject healthInfo(Account account) throws JSONException {
        if (account == null) {
            return reply(-2, "登录已失效");
        }
        return reply(0, new JSONObject().put("uname", account.name).put("phone", account.phone).put("mail", account.mail)
                .put("minor", account.minor).put("alive_time", "600"));
    }

    private JSONObject order(Map<String, String> form) throws JSONException {
        Account account = tokens.get(form.get("token"));
        if (account == null) {
            return reply(-2, "登录已失效");
        }
        String id = "o" + (orders.size() + 1);
        Map<String, String> order = new HashMap<>(form);
        order.put("paid", "0");
        orders.put(id, order);
        return reply(0, id);
    }

    private JSONObject payResult(Map<String, String> form) throws JSONException {
        Map<String, String> order = orders.get(form.get("order_id"));
        if (order == null || tokens.get(form.get("token")) == null) {
            return reply(-2, "1").put("msg", "订单不存在");
        }
        return order.get("paid").equals("1") ? reply(0, "0").put("msg", "支付成功") : reply(-1, "1").put("msg", "订单未支付");
    }

    private JSONObject role(Map<String, String> form) throws JSONException {
        Account account = tokens.get(form.get("token"));
        if (account == null) {
            return reply(-2, "登录已失效");
        }
        roles.computeIfAbsent(account.uid, k -> new ArrayList<>()).add(form);
        return reply(0, "ok");
    }

    // ---- plumbing ----

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in on its own: PlatformServer [port]. */
    public static void main(String[] args) throws Exception {
        PlatformServer platform = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("[platform stand-in] listening at " + platform.baseUrl());
    }
}
