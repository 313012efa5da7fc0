/*
 * Stand-in for the bank's server (the real one can't be had): a small HTTP server on loopback that
 * speaks the app's protocol, with a bank of its own (Bank) behind it.
 *
 *   POST {base}NativeServlet01, form fields (application/x-www-form-urlencoded):
 *     handshake  METHOD_NAME=INITNAT, DATA = Base64 RSA(public key)(salt + deviceId), salt being
 *                16 characters; reply {"DATARESP": AES(salt)(device token)} (app: CryptoUtil
 *                .decryptAes(salt, DATARESP) -> AppState.setRequestsList -> device token).
 *     requests   DATANUM = device id, DATANAT = AES(device token)(JSON with METHOD_NAME and the
 *                fields); reply {"DATA": AES(device token)(JSON)} whose JSON has responseCode
 *                "S" | "F" | "P", errorMessage and the method's keys.
 *     A request that can't be read (unknown device, wrong key, garbled) is answered with
 *     responseCode "F" and a message: inside DATA when the device has a session, else in clear.
 *   GET {base}sms?mobile=N   the SMS outbox of that number (OTPs), JSON, newest last.
 *   GET {base}img/NAME.png   the offer images named in getPreLoginImg (plain coloured PNGs).
 *
 * {base} is http://127.0.0.1:PORT/ReachMB/. main(args): [port (0 = any free)] [deviceId=USERID ...]
 * registers devices to customers at start; it prints the base URL. Tests call start(port).
 */
package stub.bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BankServer {

    public static final String CONTEXT = "/ReachMB/";
    public static final String SERVLET = "NativeServlet01";
    public static final String INITNAT = "INITNAT";
    public static final String MSG_FAILED = "Unable to process the request,Please try again.";

    private final Bank bank;
    private final Registry registry = new Registry();
    private final Map<String, Session> sessions = new HashMap<>();
    private final PrivateKey privateKey;
    private final Object lock = new Object();
    private HttpServer http;
    private ExecutorService executor;

    public BankServer(Bank bank, PrivateKey privateKey) {
        this.bank = bank;
        this.privateKey = privateKey;
        for (Part part : Parts.all()) {
            part.register(registry);
        }
    }

    /** Starts a server with the seeded bank on port (0 = any free port) of the loopback address. */
    public static BankServer start(int port) throws IOException {
        return new BankServer(Bank.seeded(), Crypto.loadPrivateKey()).listen(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BankServer server = start(port);
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            server.registerDevice(pair[0], pair[1]);
        }
        System.out.println(server.baseUrl());
        System.out.flush();
    }

    public BankServer listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(CONTEXT, this::serve);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "bank-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** The URL the app's base URL setting takes (ends with "/"). */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + CONTEXT;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The bank behind the server; read or change it only inside inBank. */
    public Bank bank() {
        return bank;
    }

    public Registry registry() {
        return registry;
    }

    /** Runs action on the bank under the server's lock (tests seeding or inspecting state). */
    public <T> T inBank(java.util.function.Function<Bank, T> action) {
        synchronized (lock) {
            return action.apply(bank);
        }
    }

    public void registerDevice(String deviceId, String userId) {
        synchronized (lock) {
            bank.registerDevice(deviceId, userId);
        }
    }

    /**
     * The public half of the server's key as the app's setting takes it (X.509, Base64: the text
     * of stubs/server/app-public-key.txt), derived from the private key so the two always match.
     */
    public String publicKeyBase64() {
        try {
            java.security.interfaces.RSAPrivateCrtKey crt = (java.security.interfaces.RSAPrivateCrtKey) privateKey;
            java.security.PublicKey pub = java.security.KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
            return java.util.Base64.getEncoder().encodeToString(pub.getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot derive the public key", e);
        }
    }

    /** The last OTP sent to mobile (the SMS outbox), or null. */
    public String lastOtp(String mobile) {
        synchronized (lock) {
            return bank.lastOtp(mobile);
        }
    }

    /**
     * An SMS from the phone numbered from reaches the bank (registration SMS): kept in the bank's
     * inbox without the lock, since a request may be waiting for it.
     */
    public void receiveSms(String from, String text) {
        Bank.Sms sms = new Bank.Sms();
        sms.mobile = from;
        sms.text = text;
        sms.time = LocalDateTime.now();
        bank.inbox.add(sms);
    }

    /**
     * Logs the customer in on the device's open session, as the login method does after checking
     * the credentials (for tests of screens behind the login). False when the device has no session.
     */
    public boolean loginDevice(String deviceId, String userId) {
        synchronized (lock) {
            Session session = sessions.get(deviceId);
            Bank.Customer customer = bank.customer(userId);
            if (session == null || customer == null) {
                return false;
            }
            session.login(customer);
            return true;
        }
    }

    /** The session of a device, or null (the login part logs customers in on it). */
    public Session session(String deviceId) {
        synchronized (lock) {
            return sessions.get(deviceId);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String tail = path.startsWith(CONTEXT) ? path.substring(CONTEXT.length()) : "";
            if (tail.equals(SERVLET)) {
                if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                String reply;
                synchronized (lock) {
                    reply = dispatch(form).toJSONString();
                }
                send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (tail.equals("sms") && "GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                String mobile = parseForm(exchange.getRequestURI().getRawQuery() == null ? ""
                        : exchange.getRequestURI().getRawQuery()).getOrDefault("mobile", "");
                JSONArray list = new JSONArray();
                synchronized (lock) {
                    for (Bank.Sms sms : bank.outbox) {
                        if (sms.mobile.equals(mobile)) {
                            JSONObject o = new JSONObject();
                            o.put("mobile", sms.mobile);
                            o.put("text", sms.text);
                            o.put("otp", sms.otp);
                            o.put("time", sms.time.toString());
                            list.add(o);
                        }
                    }
                }
                send(exchange, 200, "application/json; charset=UTF-8", list.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (tail.startsWith("img/") && tail.endsWith(".png")) {
                send(exchange, 200, "image/png", image(tail.substring(4, tail.length() - 4)));
            } else if (tail.startsWith(DepositsPart.PRODUCT_PAGES) && DepositsPart.productPage(tail.substring(DepositsPart.PRODUCT_PAGES.length())) != null) {
                send(exchange, 200, "text/html; charset=UTF-8",
                        DepositsPart.productPage(tail.substring(DepositsPart.PRODUCT_PAGES.length())).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", MSG_FAILED.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A plain coloured picture for an offer image name (colour from the name). */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 320, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- protocol

    /** The reply to one POST to NativeServlet01 (called under the lock). */
    JSONObject dispatch(Map<String, String> form) {
        if (form.containsKey("METHOD_NAME") || form.containsKey("DATA")) {
            return handshake(form.getOrDefault("METHOD_NAME", ""), form.getOrDefault("DATA", ""));
        }
        String deviceId = form.getOrDefault("DATANUM", "").trim();
        String sealed = form.getOrDefault("DATANAT", "");
        Session session = sessions.get(deviceId);
        if (deviceId.isEmpty() || session == null) {
            return failure("Session Expired!!!");
        }
        if (session.lastSeen.plusMinutes(bank.sessionMinutes).isBefore(LocalDateTime.now())) {
            session.logout();
            JSONObject outer = new JSONObject();
            outer.put("DATA", Crypto.encryptAes(failure("Session Expired!!!").toJSONString(), session.token));
            sessions.remove(deviceId);
            return outer;
        }
        String text = sealed.isEmpty() ? null : Crypto.decryptAes(sealed, session.token);
        JSONObject fields = null;
        if (text != null) {
            try {
                Object parsed = new JSONParser().parse(text);
                fields = parsed instanceof JSONObject ? (JSONObject) parsed : null;
            } catch (Exception ignored) {
                fields = null;
            }
        }
        JSONObject reply;
        if (fields == null) {
            reply = failure("Invalid request");
        } else {
            session.lastSeen = LocalDateTime.now();
            reply = call(session, fields);
        }
        JSONObject outer = new JSONObject();
        outer.put("DATA", Crypto.encryptAes(reply.toJSONString(), session.token));
        return outer;
    }

    /**
     * INITNAT: opens (or reopens) the device's session. The device id is what follows the 16
     * salt characters; any earlier session of the device, and its login, ends.
     */
    private JSONObject handshake(String method, String data) {
        if (!INITNAT.equalsIgnoreCase(method.trim())) {
            return failure("Invalid request");
        }
        String plain = Crypto.decryptRsa(data, privateKey);
        if (plain == null || plain.length() <= Crypto.IV_LENGTH) {
            return failure("Invalid request");
        }
        String salt = plain.substring(0, Crypto.IV_LENGTH);
        String deviceId = plain.substring(Crypto.IV_LENGTH);
        Session session = new Session(deviceId, Crypto.randomToken());
        sessions.put(deviceId, session);
        JSONObject reply = new JSONObject();
        reply.put("DATARESP", Crypto.encryptAes(session.token, salt));
        return reply;
    }

    private JSONObject call(Session session, JSONObject fields) {
        String method = fields.get("METHOD_NAME") == null ? "" : String.valueOf(fields.get("METHOD_NAME")).trim();
        Method handler = registry.method(method);
        if (handler == null) {
            return failure("Service not available");
        }
        // The app's fixed fields name the device again; a request whose IMEI_NUMBER names another
        // device than its session is refused.
        Object imei = fields.get("IMEI_NUMBER");
        if (imei != null && !String.valueOf(imei).isEmpty() && !String.valueOf(imei).equals(session.deviceId)) {
            return failure("Invalid request");
        }
        if (!registry.isOpen(method) && !session.loggedIn()) {
            return failure("Session Expired!!!");
        }
        try {
            Request request = new Request(bank, session, method, fields, privateKey);
            request.baseUrl = http == null ? "" : baseUrl();
            JSONObject reply = handler.handle(request);
            if (reply == null) {
                reply = new JSONObject();
            }
            if (!reply.containsKey("responseCode")) {
                reply.put("responseCode", "S");
            }
            if (!reply.containsKey("errorMessage")) {
                reply.put("errorMessage", "");
            } else if (reply.get("errorMessage") == null) {
                reply.remove("errorMessage"); // left out: screens that read any errorMessage as a refusal
            }
            return reply;
        } catch (BankException e) {
            JSONObject reply = new JSONObject();
            if (e.finalResult) {
                reply.put("responseCode", "F");
            }
            reply.put("errorMessage", e.getMessage());
            return reply;
        } catch (RuntimeException e) {
            return failure(MSG_FAILED);
        }
    }

    public static JSONObject failure(String message) {
        JSONObject reply = new JSONObject();
        reply.put("responseCode", "F");
        reply.put("errorMessage", message);
        return reply;
    }

}
