/*
 * Places a fuse order for a game payment and, when the server accepts it, hands the order to the
 * channel's payment. startCharge asks the channel for extra order params and sends them with the
 * charge info through FuseApi.requestOrder. On a code 0 response with data, it sets the order id
 * on chargeInfo, tracks the event and calls channelCharge. Other outcomes end in a toast, and only
 * a server-side failure is also reported to the game through notifyPay.
 */
package cn.draritro.gamesdk.fuse.dispatch;

import android.app.Activity;
import android.text.TextUtils;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.component.tools.network.volley.K3ResultInfo;
import cn.draritro.component.tools.view.toast.K3ToastUtils;
import cn.draritro.gamesdk.base.entity.KKKGameChargeInfo;
import cn.draritro.gamesdk.base.entity.OrderExtParams;
import cn.draritro.gamesdk.base.inter.IChannelCharge;
import cn.draritro.gamesdk.base.track.EventTrackManager;
import cn.draritro.gamesdk.fuse.http.FuseApi;

import org.json.JSONObject;

/**
 * 融合充值管理 单例类
 * The channel's order extras go with the fuse order; the server's order answer goes to the
 * channel's payment.
 */
public class ChargeManager {

    private static ChargeManager instance = null;

    private ChargeManager() {
    }

    public static ChargeManager getInstance() {
        if (instance == null) {
            instance = new ChargeManager();
        }
        return instance;
    }

    public void startCharge(final Activity activity, final KKKGameChargeInfo chargeInfo, final IChannelCharge channelCharge) {
        OrderExtParams extParams = channelCharge.getOrderExtParams(activity, chargeInfo);
        // A channel returning null, or params without a JSON object, sends an empty JSON object,
        // so requestOrder always gets a non-null extra.
        JSONObject extChannel = extParams == null || extParams.params == null ? new JSONObject() : extParams.params;
        FuseApi.requestOrder(activity, chargeInfo, extChannel, new K3RequestCallback() {
            @Override
            public void onResponse(K3ResultInfo resultInfo) {
                // A failed order toasts the server message, pays nothing and tells the game.
                if (resultInfo.code != 0 || TextUtils.isEmpty(resultInfo.data)) {
                    K3Logger.e(K3LogMode.PAY, "融合下单失败：" + resultInfo.msg);
                    K3ToastUtils.showLong(activity, "下单失败：" + resultInfo.msg);
                    // The game sees -1 as the pay code, with the server's message.
                    ChannelCallbackManager.getInstance().notifyPay(-1L, resultInfo.msg);
                    return;
                }
                try {
                    JSONObject order = new JSONObject(resultInfo.data);
                    // The channel pays the fuse order (getOrderId).
                    if (order.has("order_id")) chargeInfo.setOrderId(order.getString("order_id"));
                    K3Logger.d(K3LogMode.PAY, "融合下单成功：" + resultInfo.data);
                    // The amount goes to tracking as text, e.g. an amount of 600 is sent as "600",
                    // before the channel payment starts.
                    EventTrackManager.getInstance().invokeTrackEvent(activity, 3, 30001, "" + chargeInfo.getAmount());
                    channelCharge.channelCharge(activity, chargeInfo, order);
                } catch (Exception e) {
                    e.printStackTrace();
                    K3ToastUtils.showLong(activity, "下单返回数据解析异常");
                }
            }
        });
    }
}
