/*
 * Mutable bean carrying one charge request from the game: amount and rate as ints, and product,
 * role, server, callback, signature and order details as strings. Every setter stores its argument
 * unchanged, with no validation or parsing, so level and money values stay as whatever strings the
 * game passed. The state flag and msg are also just stored; the bean itself never sets them.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * 游戏的充值参数；amount 单位为分，rate 为游戏币与人民币(元)的兑换比例
 * state/msg 记录SDK在下单前拦截充值的原因
 */
public class KKKGameChargeInfo {

    /**
     * An int in fen, so 600 stands for 6 yuan. It defaults to 0 when never set.
     */
    private int amount;
    /**
     * Defaults to 0 when setRate is never called.
     */
    private int rate;
    private String productName;
    private String productIdCp;
    private String uid;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Like every string field here, the level fields default to null until set.
     */
    private String roleLevel;
    private String vipLevel;
    private String lastMoney;
    private String sociatylevel;
    private String fortlevel;
    private String petlevel;
    /**
     * Stored as given; no URL format is checked.
     */
    private String callbackURL;
    private String callBackInfoCP;
    private String cpSign;
    private String cpRoleChannelId;
    /**
     * Null until setOrderId is called, so earlier readers see null.
     */
    private String orderId;
    /**
     * Defaults to false, with msg null, until setState and setMsg record an outcome.
     */
    private boolean state;
    private String msg;

    public int getAmount() {
        return amount;
    }

    /**
     * Accepts any int, including zero and negatives.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getRate() {
        return rate;
    }

    /**
     * Also accepts any int, so a zero rate is stored as is.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductIdCp() {
        return productIdCp;
    }

    public void setProductIdCp(String productIdCp) {
        this.productIdCp = productIdCp;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getLastMoney() {
        return lastMoney;
    }

    public void setLastMoney(String lastMoney) {
        this.lastMoney = lastMoney;
    }

    public String getSociatylevel() {
        return sociatylevel;
    }

    public void setSociatylevel(String sociatylevel) {
        this.sociatylevel = sociatylevel;
    }

    public String getFortlevel() {
        return fortlevel;
    }

    public void setFortlevel(String fortlevel) {
        this.fortlevel = fortlevel;
    }

    public String getPetlevel() {
        return petlevel;
    }

    public void setPetlevel(String petlevel) {
        this.petlevel = petlevel;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getCallBackInfoCP() {
        return callBackInfoCP;
    }

    public void setCallBackInfoCP(String callBackInfoCP) {
        this.callBackInfoCP = callBackInfoCP;
    }

    public String getCpSign() {
        return cpSign;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getCpRoleChannelId() {
        return cpRoleChannelId;
    }

    public void setCpRoleChannelId(String cpRoleChannelId) {
        this.cpRoleChannelId = cpRoleChannelId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Prints every field, including cpSign and the callback data. Unset strings appear as the
        // word null.
        return "KKKGameChargeInfo{amount=" + amount + ", rate=" + rate + ", productName=" + productName + ", productIdCp=" + productIdCp + ", uid=" + uid + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", lastMoney=" + lastMoney + ", sociatylevel=" + sociatylevel + ", fortlevel=" + fortlevel + ", petlevel=" + petlevel + ", callbackURL=" + callbackURL + ", callBackInfoCP=" + callBackInfoCP + ", cpSign=" + cpSign + ", cpRoleChannelId=" + cpRoleChannelId + ", orderId=" + orderId + ", state=" + state + ", msg=" + msg + "}";
    }
}
