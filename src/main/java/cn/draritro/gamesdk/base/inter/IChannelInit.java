/*
 * SdkCore's implementation forwards channelInit to the channel service with the activity from its
 * init call.
 */
package cn.draritro.gamesdk.base.inter;

import cn.draritro.gamesdk.base.entity.KKKGameInitInfo;

/**
 * 融合初始化时调用的渠道初始化
 */
public interface IChannelInit {

    void channelInit(KKKGameInitInfo initInfo, IFuseResponse fuseResponse);

    /**
     * 公共参数准备好之后调用（工作线程）
     */
    void afterCommonParamsInit();
}
