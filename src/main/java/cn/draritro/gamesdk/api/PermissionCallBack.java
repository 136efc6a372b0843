package cn.draritro.gamesdk.api;

/**
 * 权限申请结果的回调
 * The SDK reports through checkPermissionResult; by default it tells hasPermission whether nothing
 * was denied. Override either one.
 */
public class PermissionCallBack {

    /**
     * @param isHasPermission 申请的权限都已获得（或没有需要申请的权限）
     */
    public void hasPermission(boolean isHasPermission) {
    }

    /**
     * @param grantedPermissions 已获得的权限，可能为null
     * @param deniedPermissions  被拒绝的权限，可能为null
     */
    public void checkPermissionResult(String[] grantedPermissions, String[] deniedPermissions) {
        hasPermission(deniedPermissions == null || deniedPermissions.length == 0);
    }
}
