package cn.draritro.apm.vision;

import android.app.Application;

import cn.draritro.apm.vision.factorys.PluginFactory;

/**
 * Entry of the Avenger system: initSystem loads the plugins named in the assets and keeps the
 * config (context, local properties, plugins) until onDestory.
 */
public class Avenger {

    private static volatile Avenger instance;

    public static Avenger getInstance() {
        if (instance == null) {
            synchronized (Avenger.class) {
                if (instance == null)
                    instance = new Avenger();
            }
        }
        return instance;
    }

    private volatile AvengerConfig avengerConfig = new AvengerConfig();

    private Avenger() {
    }

    public AvengerConfig getAvengerConfig() {
        return avengerConfig;
    }

    public synchronized void initSystem(Application app) {
        if (avengerConfig.isInited()) {
            return;
        }
        avengerConfig.setContext(app.getApplicationContext());
        PluginFactory.getInstance().loadPlugin(app);
        // the data plugin is taken into the config's cache here, before any reporting thread asks
        avengerConfig.obtainPlugin(AvengerConfig.AvengerSubPlugin.DataSDK);
        avengerConfig.setInited(true);
    }

    public synchronized void onDestory() {
        avengerConfig.onDestory();
        avengerConfig = new AvengerConfig();
    }
}
