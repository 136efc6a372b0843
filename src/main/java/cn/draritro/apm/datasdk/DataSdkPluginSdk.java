package cn.draritro.apm.datasdk;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.apm.datasdk.operator.DataType;
import cn.draritro.apm.datasdk.operator.DomesticDataOperator;
import cn.draritro.apm.datasdk.operator.ExtendedDataOperator;
import cn.draritro.apm.jarvis.log.JLog;
import cn.draritro.apm.vision.Avenger;
import cn.draritro.apm.vision.AvengerConfig;
import cn.draritro.apm.vision.BasePlugin;
import cn.draritro.component.tools.file.K3FileUtils;
import cn.draritro.component.tools.file.K3PropertiesUtils;

import java.net.URI;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DataSDK plugin of Avenger (assets/avenger_plugins_config.xml). SDK events go to the domestic
 * operator, run logs to the extended one; both post to the data report URL with the public key of
 * assets/avenger_local_local.properties. The URL is rooted at the game's 3KWAN_HOST
 * (fuse_cfg.properties, from assets else META-INF, as MetaDataUtil reads it) when it is set.
 */
public class DataSdkPluginSdk extends BasePlugin {

    private static final String FUSE_CFG = "fuse_cfg.properties";

    private DomesticDataOperator domesticOperator;
    private ExtendedDataOperator extendedOperator;
    private String reportUrl;

    /**
     * The loaded plugin, or null before Avenger.initSystem and after Avenger.onDestory; callers
     * check for null.
     */
    public static DataSdkPluginSdk getInstance() {
        AvengerConfig config = Avenger.getInstance().getAvengerConfig();
        if (!config.isInited()) {
            return null;
        }
        return (DataSdkPluginSdk) config.obtainPlugin(AvengerConfig.AvengerSubPlugin.DataSDK);
    }

    public void postDomesticDataV2(Context ctx, DataInsideEntity entity) {
        if (prepare()) {
            domesticOperator.enqueue(reportUrl, entity.pn, entity.toJSONObject());
        }
    }

    public void postFuseRunLogV2(Context ctx, String pn, JSONObject body, Map<String, String> extra) {
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                try {
                    body.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (prepare()) {
            extendedOperator.enqueue(reportUrl, pn, body);
        }
    }

    /**
     * Reads the URL and key once and makes the operators.
     */
    private synchronized boolean prepare() {
        if (domesticOperator != null) {
            return true;
        }
        AvengerConfig config = Avenger.getInstance().getAvengerConfig();
        Map<String, String> local = config.getLocalMap();
        if (local == null) {
            JLog.e(this, "datasdk", "avenger_local_local.properties 读取失败");
            return false;
        }
        String url = local.get("DataSDK_Inside_Http_Path");
        String host = readHost(config.getContext());
        if (!TextUtils.isEmpty(host)) {
            url = host.replaceAll("/+$", "") + URI.create(url).getRawPath();
        }
        reportUrl = url;
        String publicKey = local.get("DataSDK_Public_Key");
        domesticOperator = new DomesticDataOperator(DataType.DOMESTIC, publicKey);
        extendedOperator = new ExtendedDataOperator(DataType.EXTENDED, publicKey);
        JLog.d(this, "datasdk", "上报地址 : " + reportUrl);
        return true;
    }

    private static String readHost(Context context) {
        Properties cfg = K3FileUtils.isExistInAssets(context, FUSE_CFG)
                ? K3PropertiesUtils.getProperties(context, FUSE_CFG, K3PropertiesUtils.SOURCE_ASSETS)
                : K3PropertiesUtils.getProperties(context, FUSE_CFG, K3PropertiesUtils.SOURCE_META_INF);
        return cfg == null ? "" : cfg.getProperty("3KWAN_HOST", "").trim();
    }
}
