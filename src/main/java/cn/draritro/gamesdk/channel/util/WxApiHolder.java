/*
 * Single static slot shared across the process; it stays null until something assigns it.
 */
package cn.draritro.gamesdk.channel.util;

import cn.draritro.gamesdk.base.inter.IWXApi;

/**
 * 融合交给渠道的微信接口（ChannelServiceImpl.setFuseWxApi 写入）
 */
public class WxApiHolder {

    public static IWXApi wxApi;
}
