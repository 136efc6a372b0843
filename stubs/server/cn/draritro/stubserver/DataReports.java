/*
 * Stand-in for the data report endpoint of the fusion platform server (the apm DataSDK's operators
 * post here): it decrypts each report with the private half of the key pair whose public half is
 * DataSDK_Public_Key in src/main/assets/avenger_local_local.properties, gunzips it and keeps it.
 */
package cn.draritro.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public final class DataReports {

    static final String PATH = "/datasdk/report";

    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDRgUBFuKvSg1qFvZ7aAT0FBDd8Z3FZNUc42zbaoFIZPXWPT5e8RJg3wPKuI4RdM0X7W+qzvdA63ATj9xtXmU+RVVqcNwLcGpMUDOh9lOOZOYT+iWAw3NHwClbgKaGLrh7HAhtUU9QGJGNi6ylEcWCUI/2mkNQ4WRdERmKiSSFtD7QmmTJFAmBw+34JlQ3q/vt07G1pLW923n2H/ADbDaOIiVXFifpfi5BQiAN9i/f6OvLKbvA1Syru+2FjGGqj/mxyD3EWewhRnpxVT5bYPSMcuiO1/5R1WLySEdHKoK58XTA4udeQRoJf7wuQm7jMXxTJn+DE0ZGhLffPyfDl2UNvAgMBAAECggEAAf96jm+pa9OG3HmndyrF2zNkGBKgeRpR+I/WoRUgU09LvLckmk4JKZb0eYarL3xasX/56AbqYnVQsp/bqeUzZg5rU8wOgeza9Dj/SptN5FsxEoBa43xnoCNpGrAq8zsQ3hL+EbrO7dQRApN9jEKMij0hoSIGdBcdarBFJokOAY09XG49X0EZ31BImfvDbePS0MuG0/PQA71QTU+6AA20I+yIbpUwcmLJMEJ9bUiIqaqRLr37O8c6zSxZ1yoeJ2C0KRacTfhuM60iKT2iz2gvP5E2SfyUncYBZXVG5gXkkODPloNWiEwrVYv7wbc88YvCZF0yEzQmmmSluzseHlSC6QKBgQD2/+J7ke0nOpnUMGKdT8qK/Im5N8v7g5NhakDwYaJ1pavlGT5eMdZ+ibZ4R7UabLlWL/Tiw3cjW1nMmhL+AL5yyAP7lmQfaXAQFA0nuKCVl59UqmIJPtfIumLk42zzWj8qQWVvX+tFUuPJHQZ2PoeFRwuZPPApY5zslE3PrefM1QKBgQDZI5m2f0eNa5DNX85UE4YSAkfTIFMhZQcZZwmUdJ/wMGnJgkL/EPCiwaAcTTPd4WFQs2UsQ1qM8PUiS7NfvLQUyHLtRnHFOl/EN4MhSCoBidTTeDZ8u156AF4Wjzk5YkUna6+6qvLw+00UsxK8tA547nkQ4/KwhFMkrWpftDQhMwKBgCAHGiUPzQKTNLMw+viPCiJvkKQ1ufuJGik9j+Ibpuc+bkWsukuYhsmtrb12/uLISlgEq+pjkiVBiSlgqSnKiudzTCDpZV41W9SZ5QLLi/cZzA08cq3kOjLLCFvJqaz8fMhL5o1EkMtSbjr7yoS2ovgDOFvMbQ/Q3N5IdLaDRFVpAoGAAMq3ccnvCd39jjIuP3I+x+wINQXmJ7YFm5sbltYCC08x45E9C08VgZJxMgk6CjIbN78fvFSWjPMIAdMC2XOHuJeui5z5Jz36QW3uZX2s4YqOIyNKF5RbWNiNf0mQbNwl4mnrHyQmdKiF9HBevh9t+hTsjho2tVwWLYkQXT77/a8CgYAay04J9Rx45Mhqz0Dw2528yf5W4IShejTTNxuF1OyEV50oqc/4faaZP6OIpSIyyKFCnDdLjWjFaZ7UR1rzkzPscKwEvjsQftPLEJmcWL7qMT00+DCQM7sA+DCBP568IZiY9ECa8IjW4E2Z8mD14jUFxYDEez8716QIOlIY7erCKg==";

    private static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private DataReports() {
    }

    /** The reports received in this run, each the decrypted JSON array of its records. */
    public static List<String> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    static void register(PlatformServer server) {
        server.route(PATH, DataReports::report);
    }

    /** Query: mpn, ver, enc=r, encmask (the AES key under RSA-OAEP), cmpr=gzip; body: IV + AES-GCM. */
    private static void report(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = PlatformServer.body(exchange);
        String text;
        try {
            text = decrypt(query.get("encmask"), body);
        } catch (GeneralSecurityException | RuntimeException e) {
            PlatformServer.reply(exchange, 400, ("{\"code\":1,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        RECEIVED.add(text);
        PlatformServer.reply(exchange, 200, "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
    }

    private static String decrypt(String encMask, byte[] body) throws GeneralSecurityException, IOException {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(encMask));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, body, 0, 12));
        byte[] zipped = aes.doFinal(body, 12, body.length - 12);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
