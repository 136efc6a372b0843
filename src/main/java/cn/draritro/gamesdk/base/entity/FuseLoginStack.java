/*
 * Keeps login sessions keyed by userId and records the most recent userId, so a later lookup can
 * restore that user.
 */
package cn.draritro.gamesdk.base.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录成功过的用户信息，登录失败时可恢复最后一次登录的用户
 */
public class FuseLoginStack {

    public static String lastLoginUserId;

    private static final Map<String, CommonBackLoginInfo> LOGIN_INFOS = new HashMap<>();

    public static synchronized void putLoginInfo(CommonBackLoginInfo info) {
        // A repeated userId replaces the earlier entry.
        LOGIN_INFOS.put(info.userId, info);
        lastLoginUserId = info.userId;
    }

    public static synchronized CommonBackLoginInfo getLoginInfo(String userId) {
        return userId == null ? null : LOGIN_INFOS.get(userId);
    }
}
