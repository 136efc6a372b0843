/*
 * Mutable bean of game initialisation settings, holding the exchange rate, product name, a debug
 * flag and a nested Config.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * 游戏的初始化参数
 */
public class KKKGameInitInfo {

    /**
     * 新登录模式：重复login回调登录成功，切换账号走注销回调
     */
    public boolean isNewLoginMode;

    private String fromId3k;
    /**
     * Defaults to 0 until setRate is called.
     */
    private int rate;
    private String productName;
    private boolean debug;
    /**
     * Null until setConfig is called. getConfig returns this same object, so changes made through
     * it show here.
     */
    private Config config;

    public String getFromId3k() {
        return fromId3k;
    }

    public void setFromId3k(String fromId3k) {
        this.fromId3k = fromId3k;
    }

    /**
     * 游戏币与人民币(元)的兑换比例
     */
    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
