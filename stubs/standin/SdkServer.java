// Stand-in for the SDK's server (its `config` action) and the model download host, on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers POST {base}config by the SDK's protocol with its own RSA key pair: the resource config
 * lists each name.zip of the folder as {"name": {"version", "guid", "url"}}, and GET /files/name.zip
 * serves the zip (404 for anything else).
 */
public final class SdkServer implements AutoCloseable {

    private static final String API = "/video/index/";
    private static final String FILES = "/files/";

    private final File zipDir;
    private final KeyPair keys;
    private final HttpServer server;

    public SdkServer(File zipDir) throws IOException, GeneralSecurityException {
        this.zipDir = zipDir;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(API, this::api);
        server.createContext(FILES, this::file);
        server.start();
    }

    /** The SDK's base address (system property mediasdk.api.base). */
    public String baseUrl() {
        return root() + API;
    }

    /** The public key, X.509 in Base64 (system property mediasdk.api.key). */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void api(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(API.length());
        String reply;
        try {
            reply = answer(action, new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply = "{\"ec\":400,\"em\":" + JSONObject.quote("bad request: " + e) + "}";
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String action, String body) throws Exception {
        Map<String, String> form = form(body);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        String key = new String(rsa.doFinal(Base64.getDecoder().decode(form.get("msc"))),
            StandardCharsets.UTF_8);
        String base64 = new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(
            form.get("mzip"))), StandardCharsets.UTF_8);
        JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(base64),
            StandardCharsets.UTF_8));
        if (!"config".equals(action)) {
            return new JSONObject().put("ec", 404).put("em", "unknown action " + action).toString();
        }
        JSONObject data = new JSONObject().put("config",
            new JSONObject().put(request.getString("mark"), config()));
        byte[] sealed = aes(Cipher.ENCRYPT_MODE, key, data.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("ec", 0)
            .put("data", new JSONObject().put("mzip", Base64.getEncoder().encodeToString(sealed)))
            .toString();
    }

    private String config() throws Exception {
        JSONObject config = new JSONObject();
        File[] zips = zipDir.listFiles((dir, name) -> name.endsWith(".zip"));
        for (File zip : zips == null ? new File[0] : zips) {
            StringBuilder guid = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(zip.toPath()))) {
                guid.append(String.format("%02x", b));
            }
            config.put(zip.getName().substring(0, zip.getName().length() - 4), new JSONObject()
                .put("version", (int) (zip.lastModified() / 1000))
                .put("guid", guid)
                .put("url", root() + FILES + zip.getName()));
        }
        return config.toString();
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FILES.length());
        File zip = new File(zipDir, name);
        if (name.contains("/") || !name.endsWith(".zip") || !zip.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, Files.readAllBytes(zip.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** AES-GCM keyed by SHA-256 of the request key (first 16 bytes); data is iv + ciphertext. */
    private static byte[] aes(int mode, String key, byte[] data) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec aesKey = new SecretKeySpec(hash, 0, 16, "AES");
        if (mode == Cipher.DECRYPT_MODE) {
            cipher.init(mode, aesKey, new GCMParameterSpec(128, Arrays.copyOf(data, 12)));
            return cipher.doFinal(data, 12, data.length - 12);
        }
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        cipher.init(mode, aesKey, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        return ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array();
    }
}
