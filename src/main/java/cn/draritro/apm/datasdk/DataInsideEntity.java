package cn.draritro.apm.datasdk;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of the SDK's own (domestic) reports. Every public field is a report key; unset ones
 * are left out. The Context constructor adds the app and device fields, the no-argument one (used
 * before the privacy agreement) takes none.
 */
public class DataInsideEntity {
    public String pn;
    public int game_id;
    public String device_uuid;
    public String utma;
    public String channel;
    public String from_id;
    public String platform_version;
    public String version;
    public String package_id;
    public String user_id;
    public String guid;
    public String oaid;
    public int reg_type;
    public String opt_type;
    public String user_privacy_version;
    public String role_id;
    public String role_level;
    public String role_name;
    public String vip_level;
    public String balance;
    public String server_id;
    public String server_name;
    public String bundle_id;
    public String game_version;
    public String model;
    public String os_version;
    public long time = System.currentTimeMillis() / 1000;

    public DataInsideEntity() {
    }

    public DataInsideEntity(Context context) {
        bundle_id = context.getPackageName();
        try {
            game_version = context.getPackageManager().getPackageInfo(bundle_id, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        model = Build.MODEL;
        os_version = Build.VERSION.RELEASE;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                json.put(field.getName(), field.get(this));
            } catch (IllegalAccessException | JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
