package cn.draritro.gamesdk.base.inter;

import android.app.Activity;

import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;

import org.json.JSONObject;

/**
 * 融合充值时调用的渠道充值：先取下单扩展参数，融合下单后再由渠道支付
 */
public interface IChannelCharge {

    /**
     * 可为null（渠道没有扩展参数）
     */
    OrderExtParams getOrderExtParams(Activity activity, KKKGameChargeInfo chargeInfo);

    /**
     * @param result 融合下单接口返回的数据
     */
    void channelCharge(Activity activity, KKKGameChargeInfo chargeInfo, JSONObject result);
}
