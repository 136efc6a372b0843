/*
 * Mutable bean of the game's login outcome: a success flag, a user id and an int deploy id.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * 游戏登录结果，checkUserInfo 用它核对SDK的用户
 */
public class KKKGameUserInfo {

    /**
     * Defaults to false, with userId null, until set.
     */
    private boolean loginSuccess;
    private String userId;
    private int deployId;

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getDeployId() {
        return deployId;
    }

    public void setDeployId(int deployId) {
        this.deployId = deployId;
    }
}
