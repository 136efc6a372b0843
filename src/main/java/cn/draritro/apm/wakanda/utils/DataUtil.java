package cn.draritro.apm.wakanda.utils;

import android.util.Base64;

import cn.draritro.apm.jarvis.log.JLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Report bodies: the records as one JSON array, gzipped, then encrypted with a fresh AES-128-GCM key
 * (body = 12-byte IV + ciphertext). The AES key, encrypted with the RSA public key (OAEP, SHA-256)
 * and Base64-encoded, is the encMask that travels in the URL.
 */
public class DataUtil {

    public static String assembleSingleData(JSONObject data) {
        return assembleData(new JSONArray().put(data));
    }

    public static String assembleData(JSONArray arr) {
        return arr.toString();
    }

    /**
     * @param publicKey Base64 of the X.509 encoded RSA public key
     * @return {encMask (String), body (byte[])}, or null when anything fails
     */
    public static Object[] encryptData(String plain, String publicKey) {
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(plain.getBytes(StandardCharsets.UTF_8));
            }

            SecureRandom random = new SecureRandom();
            byte[] key = new byte[16];
            byte[] iv = new byte[12];
            random.nextBytes(key);
            random.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = aes.doFinal(zipped.toByteArray());
            byte[] body = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, body, 0, iv.length);
            System.arraycopy(sealed, 0, body, iv.length, sealed.length);

            PublicKey rsaKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.ENCRYPT_MODE, rsaKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            String encMask = Base64.encodeToString(rsa.doFinal(key), Base64.NO_WRAP);
            return new Object[]{encMask, body};
        } catch (Exception e) {
            JLog.e("datasdk", "加密数据失败 : " + e);
            return null;
        }
    }
}
