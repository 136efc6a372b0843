/*
 * Wraps one configuration string in a public field set by the constructor.
 */
package cn.draritro.gamesdk.base.entity;

/**
 * 渠道登录时传入的融合配置（初始化返回的 login_info）
 */
public class LoginInfo {

    public String loginInfo;

    public LoginInfo(String loginInfo) {
        this.loginInfo = loginInfo;
    }
}
