package com.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's two backends, which can't be had here: the ad config gateway
 * (https://gway.adconf.example) and the game host (https://gway.game-host.example). One JDK
 * HttpsServer on 127.0.0.1:443 answers both from a data file (stubs/backend-data.json, or the file
 * named by -Dstandin.data, read on every request): ad config per package name (inline, or the name
 * of a config file such as the app's assets), switches per "appId/channelCode" and the collection
 * game entries. The code's URLs stay: the surefire argLine maps both names to 127.0.0.1
 * (-Djdk.net.hosts.file=stubs/hosts) and trusts this server's self-signed certificate
 * (-Djavax.net.ssl.trustStore, a PKCS12 that keytool makes on first start; it also holds the key).
 * {@link Listener} starts it before the first test (and the README's start command) and stops it
 * after the last; {@link #main} runs it as its own process (class path: test classes and Gson).
 */
public final class BackendStandIn {

    private static final String AD_CONF = "POST gway.adconf.example/motion/ad_game/get_ad_space_config";
    private static final Pattern AUTH_STATUS =
            Pattern.compile("GET gway\\.game-host\\.example/motion/ad_game/auth_status/([^/]+)/([^/]+)");
    private static final String COLLECTION = "POST gway.game-host.example/game/subset_config/requirement";

    private final HttpsServer server;

    private BackendStandIn(HttpsServer server) {
        this.server = server;
    }

    public static BackendStandIn start() throws Exception {
        Path keystore = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/standin/standin.p12"));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        if (!Files.isRegularFile(keystore)) {
            Files.createDirectories(keystore.toAbsolutePath().getParent());
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-noprompt", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=gway.adconf.example, O=stand-in",
                    "-ext", "SAN=dns:gway.adconf.example,dns:gway.game-host.example,dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keystore.toString(),
                    "-storepass", new String(password), "-keypass", new String(password)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed to make " + keystore);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // SunJSSE sets itself up now, before Robolectric first puts Conscrypt ahead of the JDK's
        // providers (the Listener runs before any test): set up under Conscrypt it stays broken.
        ssl.createSSLEngine();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.out.println("[stand-in] https://gway.adconf.example and https://gway.game-host.example on 127.0.0.1:443");
        return new BackendStandIn(server);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Surefire's JUnit listener (pom.xml): one stand-in for the whole test JVM. */
    public static class Listener extends RunListener {
        private BackendStandIn standIn;

        @Override
        public void testRunStarted(Description description) throws Exception {
            try {
                standIn = start();
            } catch (BindException e) {
                System.out.println("[stand-in] not started, 127.0.0.1:443 is taken: " + e.getMessage());
            }
        }

        @Override
        public void testRunFinished(org.junit.runner.Result result) {
            if (standIn != null) {
                standIn.stop();
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String route = exchange.getRequestMethod() + " " + host + exchange.getRequestURI().getPath();
            JsonObject reply;
            try {
                JsonObject data = JsonParser.parseString(Files.readString(
                        Paths.get(System.getProperty("standin.data", "stubs/backend-data.json")))).getAsJsonObject();
                reply = answer(route, body, data);
            } catch (IOException | RuntimeException e) {
                System.out.println("[stand-in] " + route + " failed: " + e);
                send(exchange, 500, "text/plain", "stand-in failed: " + e);
                return;
            }
            System.out.println("[stand-in] " + route + " " + body + " -> " + (reply == null ? "404" : "code " + reply.get("code")));
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found");
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", reply.toString());
            }
        }
    }

    private static JsonObject answer(String route, String body, JsonObject data) throws IOException {
        Matcher auth = AUTH_STATUS.matcher(route);
        if (AD_CONF.equals(route)) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (!request.has("pacName") || !request.has("version") || !request.has("isNewVersion")) {
                return reply(400, "pacName, version and isNewVersion are required", null);
            }
            JsonElement conf = data.getAsJsonObject("adConf").get(request.get("pacName").getAsString());
            if (conf != null && conf.isJsonPrimitive()) { // the name of a config file, such as the app's assets
                conf = JsonParser.parseString(Files.readString(Paths.get(conf.getAsString())));
            }
            return conf == null ? reply(1001, "no ad config for this package", null) : reply(0, "success", conf);
        } else if (auth.matches()) {
            JsonElement status = data.getAsJsonObject("switches").get(auth.group(1) + "/" + auth.group(2));
            return status == null ? reply(1002, "unknown app or channel", null) : reply(0, "success", status);
        } else if (COLLECTION.equals(route)) {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            JsonArray games = new JsonArray();
            for (JsonElement game : data.getAsJsonArray("collectionGames")) {
                if (game.getAsJsonObject().get("pacName").getAsString().equals(form.get("pacName"))) {
                    games.add(game);
                }
            }
            return reply(0, "success", games);
        }
        return null;
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
