package cn.draritro.gamesdk.base.entity;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.component.tools.device.DeviceInfo;
import cn.draritro.component.tools.device.K3DeviceHelper;
import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.file.K3FileUtils;
import cn.draritro.component.tools.log.K3RunLogManager;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 公共参数：设备、游戏与渠道的标识，供数据打点和运行日志使用
 * The map is built by init (after the privacy agreement) and handed to K3RunLogManager, which
 * keeps the same map, so later puts (tkid) reach the run logs as well.
 */
public class CommonParamMap {

    private static final Map<String, Object> PARAMS = new ConcurrentHashMap<>();

    public static void init(Context context, String channelName, String channelVersion) {
        put("imei", DeviceInfo.getDeviceId(context));
        put("device_uuid", DeviceInfo.getAndroidId(context));
        put("utma", getUtma(context));
        put("tkid", K3DeviceHelper.getTKID(context));
        put("game_id", MetaDataUtil.getGameId(context) + "");
        put("package_id", MetaDataUtil.get3kPackageId(context));
        put("channel_id", MetaDataUtil.getPlatformChannelId(context) + "");
        put("channel", channelName);
        put("platform_version", channelVersion);
        // 融合版本，同 FuseSdkImpl.getFuseVersion()
        put("version", "10.5.0");
        put("game_version", K3FileHelper.getGameVersion(context));
        K3RunLogManager.setCommonParamMap(PARAMS);
    }

    /**
     * A null value is kept as "".
     */
    public static void put(String key, String value) {
        PARAMS.put(key, value == null ? "" : value);
    }

    /**
     * "" when init has not put the key yet (the privacy events come before init).
     */
    public static Object get(String key) {
        return PARAMS.getOrDefault(key, "");
    }

    /**
     * 设备的唯一标识：首次生成后存入应用缓存
     */
    private static String getUtma(Context context) {
        String utma = K3FileUtils.readAppCache(context, "k3tools_utma");
        if (TextUtils.isEmpty(utma)) {
            utma = UUID.randomUUID().toString().replace("-", "");
            K3FileUtils.writeAppCache(context, "k3tools_utma", utma);
        }
        return utma;
    }
}
