/*
 * Reads files from the app's assets. One method returns a whole text file as a single string, and
 * the other parses a properties file into a map of trimmed strings; both return null on failure
 * instead of throwing.
 */
package cn.draritro.apm.vision.assets;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AssetUtils {

    public static String readAssetText(Context context, String fileName) {
        // A null or empty name returns null before the context is touched.
        if (TextUtils.isEmpty(fileName))
            return null;
        String text = null;
        InputStreamReader in = null;
        BufferedReader buffreader = null;
        try {
            in = new InputStreamReader(context.getAssets().open(fileName));
            buffreader = new BufferedReader(in);
            String line = "";
            StringBuilder result = new StringBuilder();
            // readLine strips line terminators and nothing is appended between lines, so a file
            // holding "a", a newline and "b" comes back as "ab"; an empty file yields "".
            while ((line = buffreader.readLine()) != null) {
                result.append(line);
            }
            text = result.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (buffreader != null) {
                try {
                    buffreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * Read as UTF-8 rather than the ISO-8859-1 of the stream overload. Any exception, including a
     * missing asset or a null context, yields null. The asset is closed either way.
     */
    public static Map<String, String> loadProperties(Context context, String fileName) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
            Properties properties = new Properties();
            properties.load(reader);
            Map<String, String> map = new HashMap<String, String>();
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // Trimming removes whitespace that Properties keeps, so a line "k=v  " gives the
                // value "v". When two keys become equal after trimming, only the first met in the
                // Properties iteration order is kept, and that order is not defined.
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!map.containsKey(key))
                    map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
