/*
 * SdkCore passes one to the fuse login; it forwards to the channel service.
 */
package cn.draritro.gamesdk.base.inter;

import cn.draritro.gamesdk.base.entity.LoginInfo;

/**
 * 融合登录时调用的渠道登录
 */
public interface IChannelLogin {

    void channelLogin(LoginInfo loginInfo);
}
