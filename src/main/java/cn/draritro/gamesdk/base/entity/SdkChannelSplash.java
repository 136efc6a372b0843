package cn.draritro.gamesdk.base.entity;

/**
 * 渠道闪屏的结果（initWelcomeActivity 的回调数据）
 */
public class SdkChannelSplash {
}
