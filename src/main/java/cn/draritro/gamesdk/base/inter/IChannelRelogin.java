/*
 * SdkCore's implementation forwards to the channel service's reLogin with the captured activity.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * 融合切换账号时调用的渠道切换账号
 */
public interface IChannelRelogin {

    void channelRelogin();
}
