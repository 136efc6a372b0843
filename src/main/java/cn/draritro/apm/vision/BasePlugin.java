package cn.draritro.apm.vision;

/**
 * A plugin of the Avenger system, named in assets/avenger_plugins_config.xml and created by
 * PluginFactory through its public no-argument constructor.
 */
public abstract class BasePlugin {

    /**
     * The instance to hand to callers; AvengerConfig caches the plugin and asks it each time.
     */
    public BasePlugin obtain() {
        return this;
    }
}
