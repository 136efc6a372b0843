/*
 * The game implements this and passes it to SdkCore.init, which hands it on to the fuse init.
 * Codes are long for login success, logout, pay and exit, but int for login failure, relogin and
 * general callbacks.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * 游戏接收SDK结果的回调（init 时传入）
 */
public interface KKKGameCallBack {

    void onInitSuccess(String msg);

    void onInitFail(String msg);

    /**
     * @param data 登录信息的JSON
     */
    void onLoginSuccess(long code, String data);

    void onLoginFail(int code);

    void onLogout(long code, String msg);

    void onRelogin(int code, String msg);

    void onPayFinish(long code, String msg);

    void onExit(long code, String msg);

    /**
     * 其他通知（如 4 切换账号）
     */
    void onCallback(int code, String msg);

    /**
     * @param result 实名结果（年龄信息）
     */
    void onRealNameResult(String result);
}
