/*
 * SdkCore implements this inline, choosing a channel-service call by the function name string.
 */
package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

/**
 * 融合不处理的扩展功能交给渠道执行
 */
public interface IChannelExtendFunction {

    Object extendChannelFunctionExecute(Activity activity, String function, String params, Object data);
}
