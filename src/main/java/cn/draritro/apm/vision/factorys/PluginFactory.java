/*
 * Keeps a process-wide registry of plugin instances keyed by plugin name, filled from an XML
 * asset. loadPlugin reads the asset as text and walks it with a pull parser. For each plugin
 * element it builds the named class through initPlugin and stores the instance under its name.
 * getPluginEntity and isSupportPlugin only read that map, so they find nothing until loadPlugin
 * has run, and each stored instance is shared by every caller.
 */
package cn.draritro.apm.vision.factorys;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import cn.draritro.apm.jarvis.log.JLog;
import cn.draritro.apm.vision.BasePlugin;
import cn.draritro.apm.vision.assets.AssetUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginFactory {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PluginFactory instance;

    public static PluginFactory getInstance() {
        if (instance == null) {
            synchronized (PluginFactory.class) {
                if (instance == null)
                    instance = new PluginFactory();
            }
        }
        return instance;
    }

    private Map<String, BasePlugin> pluginMap = null; // 所有支持插件

    private PluginFactory() {
        pluginMap = new HashMap<String, BasePlugin>();
    }

    public BasePlugin getPluginEntity(String pluginName) {
        // A name that loadPlugin did not register returns null.
        if (pluginMap.containsKey(pluginName))
            return pluginMap.get(pluginName);
        else
            return null;
    }

    public Object initPlugin(String pluginClasspath) {
        try {
            if (TextUtils.isEmpty(pluginClasspath)) {
                JLog.e(this, "Avenger", "The config of the Avenger System is not support plugin type:" + pluginClasspath);
                return null;
            }
            // The class needs an accessible no-argument constructor; each reflective failure
            // caught below is printed and becomes a null result.
            Class<?> plugin = Class.forName(pluginClasspath);
            return plugin.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isSupportPlugin(String plugin) {
        return pluginMap.containsKey(plugin);
    }

    public void loadPlugin(Context context) {
        String pluginConfig = AssetUtils.readAssetText(context, "avenger_plugins_config.xml");
        if (TextUtils.isEmpty(pluginConfig)) {
            JLog.e(this, "Avenger", "fail to load plugin_config.xml");
            return;
        }
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            StringReader str = new StringReader(pluginConfig);
            xmlParser.setInput(str);
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xmlParser.getName();
                        JLog.d(this, "Avenger", "tag: " + tag);
                        if ("plugin".equals(tag)) {
                            // Attributes are read by position and their names are not checked, so
                            // the element's first attribute must hold the class name and its
                            // second the plugin name, such as DataSDK.
                            String className = xmlParser.getAttributeValue(0);
                            String pluginName = xmlParser.getAttributeValue(1);
                            JLog.d(this, "Avenger", "Curr Supported Plugin: " + pluginName + "; classPath:" + className);
                            Object plugin = null;
                            if ((plugin = initPlugin(className)) != null) {
                                // The instance must be a BasePlugin for this cast. A repeated name
                                // replaces the earlier entry, and calling loadPlugin again builds
                                // fresh instances over the old ones.
                                pluginMap.put(pluginName, (BasePlugin) plugin);
                            }
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
