// Stand-in for VivoRoleInfo of vivo's union SDK (com.vivo.unionsdk.open, a vendor AAR not served by any
// registry). Written from what CommonSdkImplVivo calls; see VivoUnionSDK for the stand-in's behaviour.
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    public final String roleId;
    public final String roleLevel;
    public final String roleName;
    public final String serverId;
    public final String serverName;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
    }
}
