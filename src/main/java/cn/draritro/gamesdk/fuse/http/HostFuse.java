/*
 * Builds every fuse endpoint URL from one root host. init picks the root from hostSetting or, when
 * that is empty, from K3Host.ipModel, then writes it into each HostBase host and the default
 * domain-list JSON before calling updateTracker. updateTracker derives the endpoint URLs from the
 * current HostBase hosts, grouped by sdk, user, pay and ucenter. The endpoint fields are plain
 * statics, so they hold null until init runs and keep the old hosts until updateTracker runs
 * again.
 */
package cn.draritro.gamesdk.fuse.http;

import android.text.TextUtils;

import cn.draritro.component.tools.log.K3LogMode;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.setting.K3Host;
import cn.draritro.gamesdk.base.http.HostBase;

/**
 * 融合接口地址
 * All hosts are rooted at the game's host setting (3KWAN_HOST in fuse_cfg.properties, read by
 * RequestBase.init); without it each host model has a built-in placeholder name. The domain list
 * replaces the HostBase hosts later, and updateTracker rebuilds every URL from them.
 */
public class HostFuse {

    /** The game's host setting; empty uses the built-in name of the host model. */
    static String hostSetting = "";

    /**
     * The domain list endpoint and its backup use the root chosen in init directly, so later
     * HostBase changes leave them unchanged.
     */
    public static String BASIC_URL_HOST;
    public static String BASIC_URL_HOST_SERVER;
    /**
     * Fallback domain list as JSON text, used to fill the hosts when no list has been fetched.
     */
    public static String BASIC_URL_HOST_LIST_DEFAULT;

    public static String BASIC_URL_INIT_SDK;
    public static String BASIC_URL_YINSI_CONFIG;
    public static String BASIC_URL_YINSI;
    public static String BASIC_URL_REPORT_ROLE_INFO;
    public static String BASIC_URL_REPORT_ROLE_ONLINE_TIME;
    public static String BASIC_URI_SHARE;
    public static String BASIC_URL_GET_ROLE_INFO;
    public static String BASIC_URL_GET_REAL_NAME_GM_URL;
    public static String BASIC_URL_SDK_TRACK_DATA;

    public static String BASIC_URL_USER_LOGIN;
    public static String BASIC_URL_REAL_NAME;
    public static String BASIC_URL_SET_PARENT_MODE;

    public static String BASIC_URL_ORDER;
    public static String BASIC_URL_ORDER_STATUS;
    public static String BASIC_URL_HUAWEI_ORDER_NOTICE;
    public static String BASIC_URL_YSDK_BALANCE;

    /**
     * 按K3Host.ipModel选择域名：1 demo，4 测试，3 马甲，其余为正式
     */
    public static void init() {
        String root = hostSetting;
        if (TextUtils.isEmpty(root)) {
            // Any ipModel other than 1, 4 or 3 falls to the default branch, e.g. 0 or 2.
            switch (K3Host.ipModel) {
                case 1:
                    root = "https://fuse-demo.example.invalid";
                    break;
                case 4:
                    root = "https://fuse-test.example.invalid";
                    break;
                case 3:
                    root = "https://fuse-vest.example.invalid";
                    break;
                default:
                    root = "https://fuse.example.invalid";
                    break;
            }
        }
        BASIC_URL_HOST = root + "/domain/list";
        BASIC_URL_HOST_SERVER = root + "/domain/list_backup";
        // Shape: "domain" holds five one-item lists (gnsdk, gnuser, gnpay, ucenter, kpay), each
        // holding the root, and "cdn" holds halt_notice_url and news_url paths under the root.
        BASIC_URL_HOST_LIST_DEFAULT = "{\"domain\":{\"gnsdk_domain\":[\"" + root + "\"],\"gnuser_domain\":[\"" + root
                + "\"],\"gnpay_domain\":[\"" + root + "\"],\"ucenter_domain\":[\"" + root + "\"],\"kpay_domain\":[\"" + root
                + "\"]},\"cdn\":{\"halt_notice_url\":[\"" + root + "/cdn/halt_notice\"],\"news_url\":[\"" + root + "/cdn/news\"]}}";
        // All five HostBase hosts start equal to the root; updateTracker reads them, so these
        // writes must come before that call.
        HostBase.GNSDK_HOST = root;
        HostBase.GNUSER_HOST = root;
        HostBase.GNPAY_HOST = root;
        HostBase.KKK_UCENTER_HOST = root;
        HostBase.KKK_KPAY_HOST = root;
        HostBase.BASIC_URL_DOWNTIME = root + "/cdn/halt_notice";
        HostBase.KKK_RED_DOT = root + "/cdn/news";
        updateTracker();
        K3Logger.d(K3LogMode.INIT, "融合域名[" + K3Host.ipModel + "]: " + root);
    }

    /**
     * 域名变化后重新拼接接口地址
     */
    public static void updateTracker() {
        // Each group reads its own HostBase host, so after a domain list sets GNPAY_HOST to P,
        // BASIC_URL_ORDER becomes P + "/pay/order" while the sdk URLs keep their own host.
        String sdk = HostBase.GNSDK_HOST;
        BASIC_URL_INIT_SDK = sdk + "/sdk/init";
        BASIC_URL_YINSI_CONFIG = sdk + "/sdk/privacy_cfg";
        BASIC_URL_REPORT_ROLE_INFO = sdk + "/sdk/role";
        BASIC_URL_REPORT_ROLE_ONLINE_TIME = sdk + "/sdk/online_time";
        BASIC_URI_SHARE = sdk + "/sdk/share";
        BASIC_URL_GET_ROLE_INFO = sdk + "/sdk/gm_url";
        BASIC_URL_GET_REAL_NAME_GM_URL = sdk + "/sdk/real_name_gm_url";
        BASIC_URL_SDK_TRACK_DATA = sdk + "/sdk/track";
        String user = HostBase.GNUSER_HOST;
        BASIC_URL_USER_LOGIN = user + "/user/login";
        BASIC_URL_REAL_NAME = user + "/user/real_name";
        BASIC_URL_SET_PARENT_MODE = user + "/user/parent_mode";
        String pay = HostBase.GNPAY_HOST;
        BASIC_URL_ORDER = pay + "/pay/order";
        BASIC_URL_ORDER_STATUS = pay + "/pay/order_status";
        BASIC_URL_HUAWEI_ORDER_NOTICE = pay + "/pay/huawei_notice";
        BASIC_URL_YSDK_BALANCE = pay + "/pay/ysdk_balance";
        // The privacy page alone uses the ucenter host, while BASIC_URL_YINSI_CONFIG uses the sdk
        // host.
        BASIC_URL_YINSI = HostBase.KKK_UCENTER_HOST + "/page/privacy";
    }
}
