/*
 * Mutable bean of the role data the game reports, with every field a string stored exactly as
 * passed. A static helper returns the current action id from the log-id utility and does not
 * depend on any instance.
 */
package cn.draritro.gamesdk.base.entity;

import cn.draritro.component.tools.log.K3LogIDUtils;

/**
 * 游戏的角色数据（角色创建、登录、升级时上报）
 * roleCTime 为角色创建的服务器时间，10位秒级时间戳
 */
public class KKKGameRoleData {

    /**
     * All fields start null until their setters are called.
     */
    private String uid;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Levels, money and power are strings as well, so any numeric comparison needs parsing by the
     * reader.
     */
    private String roleLevel;
    private String vipLevel;
    private String userMoney;
    /**
     * Stored as a string, so nothing here checks that it really is a 10-digit seconds value. A
     * milliseconds value would be stored unchanged.
     */
    private String roleCTime;
    private String power;
    private String professionId;
    private String partyId;
    private String partyRoleId;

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

    public String getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    /**
     * No trimming or conversion is done, and a null argument clears the value.
     */
    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public void setPartyRoleId(String partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    /**
     * 角色上报所属的操作id：与运行日志共用 K3LogIDUtils 的 action id
     */
    public static String getRoleActionID() {
        // Reads no fields, so it returns the same as calling K3LogIDUtils.getActionID directly.
        return K3LogIDUtils.getActionID();
    }

    @Override
    public String toString() {
        // Unset fields print as the word null.
        return "KKKGameRoleData{uid=" + uid + ", serverId=" + serverId + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", userMoney=" + userMoney + ", roleCTime=" + roleCTime + ", power=" + power + ", professionId=" + professionId + ", partyId=" + partyId + ", partyRoleId=" + partyRoleId + "}";
    }
}
