/*
 * Builds the shared JSON blocks that fuse requests send: common ids, package fields, device fields
 * and role fields. init must run first, since it stores the application context in appContext and
 * roots HostFuse at the trimmed host before calling HostFuse.init. Most builders return a fresh
 * JSONObject and catch JSONException, so a failed put leaves a partly filled object instead of
 * throwing; buildRoleParams and getCommonParamsWithAction pass the exception on. buildRoleParams
 * also records the role it was given in lastRole, and getRoleInfo rebuilds from that for track
 * events.
 */
package cn.draritro.gamesdk.fuse.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.draritro.component.tools.device.K3DeviceHelper;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.base.entity.KKKGameRoleData;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融合接口的公共参数
 */
public class RequestBase {

    /**
     * Set only by init and null until then.
     */
    public static Context appContext;
    /** the role last handed to a request, for the track events */
    private static KKKGameRoleData lastRole;

    /**
     * Keeps the application context and roots the fuse hosts at the game's host setting.
     */
    public static void init(Context context) {
        // Falls back to the given context when it has no application context, so after init with a
        // non-null context appContext is not null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String host = MetaDataUtil.getHost(appContext);
        // A null host becomes empty, and trailing slashes are stripped so paths can be joined with
        // a single slash, e.g. " host/api// " becomes "host/api".
        HostFuse.hostSetting = host == null ? "" : host.trim().replaceAll("/+$", "");
        // hostSetting is assigned before this call, so HostFuse.init sees the normalized value.
        HostFuse.init();
    }

    /**
     * 公共参数：游戏、包、渠道、SDK版本和设备标识
     */
    public static JSONObject getCommonParams(Context context) {
        JSONObject common = new JSONObject();
        // A null context yields an empty object with no ids at all.
        if (context == null) {
            return common;
        }
        try {
            common.put("game_id", "" + MetaDataUtil.getGameId(context));
            common.put("package_id", MetaDataUtil.get3kPackageId(context));
            common.put("channel_id", "" + MetaDataUtil.getPlatformChannelId(context));
            // the device and channel ids CommonParamMap collects once privacy is agreed
            for (String key : new String[]{"imei", "device_uuid", "utma", "channel", "platform_version", "version", "game_version"}) {
                // putOpt skips null values, so keys that CommonParamMap has not filled yet are
                // left out instead of being sent as null.
                common.putOpt(key, CommonParamMap.get(key));
            }
            common.put("tkid", K3DeviceHelper.getTKID(context));
            // Empty string when no guid is stored under "guid" in the "fuse_guid" preferences.
            common.put("guid", K3FileHelper.getStringFromSp(context, "fuse_guid", "guid", ""));
            // Left out while userId is null, e.g. before any login.
            common.putOpt("user_id", CommonBackLoginInfo.getInstance().userId);
            common.put("os", "android");
            // Unix time in seconds, not milliseconds.
            common.put("time", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return common;
    }

    /**
     * Adds action_id on top of getCommonParams; a null actionId leaves the key out, because
     * JSONObject.put with a null value removes the mapping.
     */
    public static JSONObject getCommonParamsWithAction(Context context, String actionId) throws JSONException {
        JSONObject common = getCommonParams(context);
        common.put("action_id", actionId);
        return common;
    }

    /**
     * 包参数
     */
    public static JSONObject getPackageParams(Context context) {
        JSONObject pkg = new JSONObject();
        try {
            pkg.put("package_name", context.getPackageName());
            pkg.put("game_version", K3FileHelper.getGameVersion(context));
            pkg.put("version_code", K3FileHelper.getVersionCode(context));
            // Flags go out as 1 or 0 rather than as booleans, as network does in getDeviceParams.
            pkg.put("is_h5", MetaDataUtil.getH5GameFlag(context) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pkg;
    }

    /**
     * 设备参数
     */
    public static JSONObject getDeviceParams(Context context) {
        JSONObject device = new JSONObject();
        try {
            device.put("model", K3DeviceHelper.getModel());
            device.put("brand", Build.BRAND);
            device.put("os_version", K3DeviceHelper.getSystemVersion());
            device.put("network", K3DeviceHelper.isNetworkConnected(context) ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;
    }

    /**
     * 角色参数；roleData为空时返回空对象
     */
    public static JSONObject buildRoleParams(KKKGameRoleData roleData) throws JSONException {
        JSONObject role = new JSONObject();
        // A null role leaves lastRole untouched, so getRoleInfo keeps reporting the previous role.
        if (roleData == null) {
            return role;
        }
        // Recorded before any field is written, so the role is remembered even if a later put
        // throws.
        lastRole = roleData;
        role.put("server_id", roleData.getServerId());
        role.put("server_name", roleData.getServerName());
        role.put("role_id", roleData.getRoleId());
        role.put("role_name", roleData.getRoleName());
        role.put("role_level", roleData.getRoleLevel());
        role.put("vip_level", roleData.getVipLevel());
        role.put("user_money", roleData.getUserMoney());
        role.put("role_ctime", roleData.getRoleCTime());
        // The fields above are put as returned; these four are added only when they are non-empty.
        putRoleField("power", roleData.getPower(), role);
        putRoleField("profession_id", roleData.getProfessionId(), role);
        putRoleField("party_id", roleData.getPartyId(), role);
        putRoleField("party_role_id", roleData.getPartyRoleId(), role);
        return role;
    }

    /**
     * 最近一次上报的角色（埋点用）
     */
    public static JSONObject getRoleInfo() {
        try {
            // Before any role has been built, lastRole is null and this returns an empty object;
            // rebuilding also reassigns lastRole to the same role.
            return buildRoleParams(lastRole);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * 有值才放入
     */
    public static void putRoleField(String key, String value, JSONObject target) throws JSONException {
        // TextUtils.isEmpty treats null and "" alike, so both are skipped.
        if (!TextUtils.isEmpty(value)) {
            target.put(key, value);
        }
    }
}
