/*
 * Stand-in for the fusion platform server's payment endpoints (README, "Stand-ins"): orders are
 * numbered and kept unpaid until a test calls FuseData.markPaid; order status answers 0 unknown,
 * 1 unpaid, 2 paid; the huawei and YSDK notices are kept as reports.
 */
package cn.draritro.stubserver;

import org.json.JSONObject;

class FusePayRoutes {

    static void register(PlatformServer s) {
        FuseData d = s.fuse;
        String host = s.url();
        FuseData.api(s, "/pay/order", req -> {
            if (d.user(req.optString("user_id")) == null) throw new FuseData.Fail(4004, "用户不存在");
            FuseData.Order o = new FuseData.Order();
            synchronized (d) {
                o.orderId = String.valueOf(20000001 + d.orders.size());
                o.userId = req.optString("user_id");
                o.productId = req.optString("product_id");
                o.amount = req.optString("order_amount");
                d.orders.put(o.orderId, o);
            }
            return FuseData.obj("order_id", o.orderId, "order_amount", o.amount, "product_id", o.productId,
                    "ext_channel_resp", FuseData.obj("notifyUrl", host + "/pay/notify",
                            "signature", Integer.toHexString((o.orderId + o.amount).hashCode())));
        });
        FuseData.api(s, "/pay/order_status", req -> {
            FuseData.Order o = d.order(req.optString("order_id"));
            return FuseData.obj("order_id", req.optString("order_id"), "status", o == null ? 0 : o.paid ? 2 : 1);
        });
        d.report(s, "/pay/huawei_notice");
        d.report(s, "/pay/notify");
        FuseData.api(s, "/pay/ysdk_balance", req -> {
            d.reports.add("/pay/ysdk_balance " + req);
            return FuseData.obj("balance", 0);
        });
    }
}
