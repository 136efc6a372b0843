/*
 * Reads the game's integration settings from the fuse_cfg.properties file packaged with the app
 * and turns each named key into a string, int or boolean. Every public getter goes through
 * getValue. getValue checks for the file and loads it again on every call, and this class keeps no
 * value between calls. getInt and getFlag build on getValue, so the defaults for absent or
 * malformed values come from the parse rules applied to its result. No call order is needed: any
 * getter works as soon as a Context is at hand.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.component.tools.file.K3FileUtils;
import cn.draritro.component.tools.file.K3PropertiesUtils;

import java.util.Properties;

/**
 * 游戏的接入配置：fuse_cfg.properties 中的 3KWAN_ 参数
 * Read like FuseSelfCheckUtil does: from assets when the file is there, else from META-INF. A missing
 * file or key reads as "" (numbers 0, flags false).
 */
public class MetaDataUtil {

    private static final String FUSE_CFG = "fuse_cfg.properties";

    /**
     * Assets win over META-INF: when the file is in assets, META-INF is never consulted, even for
     * a key the assets copy lacks.
     */
    private static String getValue(Context context, String key) {
        Properties properties = null;
        if (K3FileUtils.isExistInAssets(context, FUSE_CFG)) {
            properties = K3PropertiesUtils.getProperties(context, FUSE_CFG, K3PropertiesUtils.SOURCE_ASSETS);
        } else if (K3FileUtils.isExistInMetaInf(context, FUSE_CFG)) {
            properties = K3PropertiesUtils.getProperties(context, FUSE_CFG, K3PropertiesUtils.SOURCE_META_INF);
        }
        // Null here means neither location had the file, or the loader gave nothing back; both
        // read as an empty value.
        if (properties == null) {
            return "";
        }
        // Values are trimmed, so 3KWAN_GAMEID set to ' 42 ' yields 42 rather than a parse failure;
        // a missing key gives the empty default.
        return properties.getProperty(key, "").trim();
    }

    /**
     * Anything Integer.parseInt rejects gives 0: an empty value, '12a', or a number past the int
     * range such as 3000000000.
     */
    private static int getInt(Context context, String key) {
        try {
            return Integer.parseInt(getValue(context, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Boolean.parseBoolean is true only for 'true' in any letter case, so 'TRUE' is true but '1'
     * or 'yes' are false.
     */
    private static boolean getFlag(Context context, String key) {
        return Boolean.parseBoolean(getValue(context, key));
    }

    /**
     * 融合服务器地址（如 http://127.0.0.1:8080），空则用内置的域名
     */
    public static String getHost(Context context) {
        return getValue(context, "3KWAN_HOST");
    }

    /**
     * A missing or malformed id reads as 0 rather than throwing, so callers cannot tell it apart
     * from a configured 0.
     */
    public static int getGameId(Context context) {
        return getInt(context, "3KWAN_GAMEID");
    }

    public static String get3kPackageId(Context context) {
        return getValue(context, "3KWAN_PackageID");
    }

    public static String getGroupID(Context context) {
        return getValue(context, "3KWAN_GROUP_ID");
    }

    public static int getPlatformChannelId(Context context) {
        return getInt(context, "3KWAN_Platform_ChanleId");
    }

    /**
     * 平台渠道id（打点的 from_id），同 getPlatformChannelId
     */
    public static int getChanleId(Context context) {
        // Same key as getPlatformChannelId, so both always return the same number.
        return getPlatformChannelId(context);
    }

    /**
     * True when 3KWAN_DEPLOY_ID holds any non-blank text; a value of only spaces is trimmed to
     * empty and counts as absent.
     */
    public static boolean checkDeployId(Context context) {
        return !TextUtils.isEmpty(getDeployId(context));
    }

    public static String getDeployId(Context context) {
        return getValue(context, "3KWAN_DEPLOY_ID");
    }

    public static String getChannelName(Context context) {
        return getValue(context, "3KWAN_CHANNEL_NAME");
    }

    public static String getVestId(Context context) {
        return getValue(context, "3KWAN_VEST_ID");
    }

    /**
     * 马甲包
     */
    public static boolean getMaJiaFlag(Context context) {
        return getFlag(context, "3KWAN_MAJIA");
    }

    /**
     * 指定融合环境（K3Host.ipModel），0 不指定
     */
    public static int getOwnHost(Context context) {
        return getInt(context, "3KWAN_OWN_HOST");
    }

    public static boolean getH5GameFlag(Context context) {
        return getFlag(context, "3KWAN_H5_GAME");
    }

    /**
     * 版号包：适龄提示、防沉迷提示
     */
    public static boolean getCopyRightFlag(Context context) {
        return getFlag(context, "3KWAN_COPYRIGHT");
    }

    public static boolean getYunClientEnable(Context context) {
        return getFlag(context, "3KWAN_YUN_CLIENT");
    }

    public static boolean getTencentYunClientEnable(Context context) {
        return getFlag(context, "3KWAN_TENCENT_YUN_CLIENT");
    }

    public static boolean getLBHotfixEnable(Context context) {
        return getFlag(context, "3KWAN_LB_HOTFIX");
    }

    public static boolean getLBWeiClientEnable(Context context) {
        return getFlag(context, "3KWAN_LB_WEI_CLIENT");
    }

    /**
     * 严格合规：不弹权限申请提示
     */
    public static boolean isStrictHegui(Context context) {
        return getFlag(context, "3KWAN_STRICT_HEGUI");
    }

    public static boolean hasBaiduPlugin(Context context) {
        return getFlag(context, "3KWAN_BAIDU_PLUGIN");
    }

    public static String getTapTapAppId(Context context) {
        return getValue(context, "3KWAN_TAPTAP_APPID");
    }

    /**
     * 隐私政策页面的权限清单 auth_key
     */
    public static String getPermissionList(Context context) {
        return getValue(context, "3KWAN_PERMISSION_LIST");
    }

    /**
     * 隐私政策页面的第三方SDK清单 sdk_key
     */
    public static String getSDKList(Context context) {
        return getValue(context, "3KWAN_SDK_LIST");
    }

    /**
     * 渠道的 appId
     */
    public static String getAppIdString(Context context) {
        return getValue(context, "3KWAN_APPID");
    }

    public static String getAppkey(Context context) {
        return getValue(context, "3KWAN_APPKEY");
    }

    public static String getVivoAccount(Context context) {
        return getValue(context, "3KWAN_VIVO_ACCOUNT");
    }
}
