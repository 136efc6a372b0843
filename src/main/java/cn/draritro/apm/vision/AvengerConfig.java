/*
 * Holds per-session state for the monitoring module: an Android context, a key/value map loaded
 * lazily from a properties asset, an initialized flag and a cache of plugins by name. obtainPlugin
 * looks in the cache first and otherwise takes the plugin registered in the PluginFactory
 * singleton, so nothing is found until PluginFactory.loadPlugin has run. setContext must come
 * before the first getLocalMap, because loading reads assets through the context.
 */
package cn.draritro.apm.vision;

import android.content.Context;

import cn.draritro.apm.jarvis.log.JLog;
import cn.draritro.apm.vision.assets.AssetUtils;
import cn.draritro.apm.vision.factorys.PluginFactory;

import java.util.HashMap;
import java.util.Map;

public class AvengerConfig {

    private Context mContext = null;
    private Map<String, String> localMap = null;
    private boolean isInited = false;
    private Map<String, BasePlugin> basePluginMap = null;

    public AvengerConfig() {
        basePluginMap = new HashMap<>();
    }

    public Context getContext() {
        return mContext;
    }

    public Map<String, String> getLocalMap() {
        // If loading yields null, localMap stays null and the next call tries the asset again;
        // with no context set, loadProperties returns null.
        if (localMap == null)
            loadLocalConfig();
        return localMap;
    }

    public boolean isInited() {
        return isInited;
    }

    public void loadLocalConfig() {
        localMap = AssetUtils.loadProperties(mContext, "avenger_local_local.properties");
    }

    public BasePlugin obtainPlugin(AvengerSubPlugin subPlugin) {
        // The key is the enum's string, such as "DataSDK"; a key mapped to null is removed and the
        // lookup falls through to the factory.
        if (basePluginMap.containsKey(subPlugin.subPlugin)) {
            BasePlugin plugin = basePluginMap.get(subPlugin.subPlugin);
            if (plugin != null)
                return plugin.obtain();
            else
                basePluginMap.remove(subPlugin.subPlugin);
        }
        BasePlugin plugin = PluginFactory.getInstance().getPluginEntity(subPlugin.subPlugin);
        if (plugin == null) {
            JLog.d(this, "Avenger", "无法初始化" + subPlugin + "插件,请确保已配置Avenger系统支持" + subPlugin + "插件");
            return null;
        }
        basePluginMap.put(subPlugin.subPlugin, plugin);
        return plugin.obtain();
    }

    public void onDestory() {
        // An empty map is left in place; the flag and the context are reset either way.
        if (localMap != null && localMap.size() > 0) {
            localMap.clear();
            localMap = null;
        }
        if (basePluginMap != null && basePluginMap.size() > 0) {
            basePluginMap.clear();
            basePluginMap = null;
        }
        isInited = false;
        mContext = null;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setInited(boolean inited) {
        isInited = inited;
    }

    public enum AvengerSubPlugin {
        DataSDK("DataSDK"),
        NetWorkNat("NetWorkNat");

        private String subPlugin;

        AvengerSubPlugin(String subPlugin) {
            this.subPlugin = subPlugin;
        }

    }

}
