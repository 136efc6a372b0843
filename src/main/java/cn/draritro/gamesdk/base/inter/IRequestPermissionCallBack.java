package cn.draritro.gamesdk.base.inter;

/**
 * 权限申请的结果
 */
public interface IRequestPermissionCallBack {

    /**
     * @param grantedPermissions 已获得的权限，可能为null
     * @param deniedPermissions  被拒绝的权限，可能为null
     */
    void checkPermission(String[] grantedPermissions, String[] deniedPermissions);
}
