/*
 * Singleton relay between the SDK's internal results and the game's KKKGameCallBack: each notify
 * method logs, then forwards to the game callback when one is set. Init success is gated by
 * FuseInitManager.isInitComplete and the initNotified latch, and a login stored with
 * setPendingLogin is then run through FuseSdkImpl.login on FuseSdkImpl's activity. The inner
 * k3Callback, returned by getCallback, maps K3Callback events onto the notify methods. It sends
 * real-name requests on to FuseCommonManager.invokeFuseMethod.
 */
package cn.draritro.gamesdk.fuse.dispatch;

import android.app.Activity;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.log.K3RunLogManager;
import cn.draritro.component.tools.network.volley.K3RequestCallback;
import cn.draritro.gamesdk.api.KKKCallback;
import cn.draritro.gamesdk.base.entity.CommonBackLoginInfo;
import cn.draritro.gamesdk.base.inter.IChannelLogin;
import cn.draritro.gamesdk.base.inter.K3Callback;
import cn.draritro.gamesdk.base.inter.KKKGameCallBack;
import cn.draritro.gamesdk.fuse.FuseSdkImpl;

import org.json.JSONObject;

/**
 * 融合结果回调管理 单例类
 * Holds the game's KKKGameCallBack and hands every result on to it. Init success reaches the game
 * once, when both the channel init and the fuse init are done; a login parked while init runs is
 * carried out then.
 */
public class ChannelCallbackManager {

    private static ChannelCallbackManager instance = null;

    /**
     * While this is null, every notify call only logs, and results are not queued for a callback
     * set later.
     */
    private KKKGameCallBack gameCallBack;
    /**
     * Receives notifyAgreementConfig's result; while it is null, that method returns at once.
     */
    private KKKCallback agreementCallback;
    // 初始化期间发起的登录，初始化完成后执行
    private IChannelLogin pendingLogin;
    /**
     * Latch set when init success reaches the game; nothing in this class resets it, so every
     * later notifyInitSuccess call returns early.
     */
    private boolean initNotified = false;

    private ChannelCallbackManager() {
    }

    /**
     * Lazily creates the single instance on the first call and returns that same one afterwards.
     */
    public static ChannelCallbackManager getInstance() {
        if (instance == null) {
            instance = new ChannelCallbackManager();
        }
        return instance;
    }

    public void setGameCallBack(KKKGameCallBack gameCallBack) {
        this.gameCallBack = gameCallBack;
    }

    public void setPendingLogin(IChannelLogin channelLogin) {
        this.pendingLogin = channelLogin;
    }

    /**
     * Called when the channel init and when the fuse init succeed; only the call that finds both
     * done reaches the game, and only once.
     */
    public void notifyInitSuccess(String msg) {
        K3Logger.d("notifyInitSuccess -> " + msg);
        // Worked order: the channel init finishes first and its call finds isInitComplete false
        // and returns; the fuse init's call then finds it true and reports.
        if (initNotified || !FuseInitManager.getInstance().isInitComplete()) {
            return;
        }
        initNotified = true;
        if (gameCallBack != null) {
            gameCallBack.onInitSuccess(msg);
        }
        if (pendingLogin != null) {
            // The field is cleared before login runs, so the stored login is used at most once.
            IChannelLogin login = pendingLogin;
            pendingLogin = null;
            K3Logger.d("初始化完成，执行初始化期间发起的登录");
            FuseSdkImpl.getInstance().login(FuseSdkImpl.getInstance().getActivity(), login);
        }
    }

    /**
     * 初始化失败（配置检查、渠道初始化、融合初始化）
     */
    public void notifyError(String msg) {
        K3Logger.e("notifyError -> " + msg);
        if (gameCallBack != null) {
            gameCallBack.onInitFail(msg);
        }
    }

    public void notifyLoginResult(long code, String data) {
        K3Logger.d("notifyLoginResult -> " + code + " " + data);
        // 运行日志带上登录的用户
        if (code == 0 && CommonBackLoginInfo.getInstance().userId != null) {
            K3RunLogManager.setUserID(CommonBackLoginInfo.getInstance().userId);
        }
        // Every code, success or not, goes to onLoginSuccess, and the game tells them apart by the
        // code.
        if (gameCallBack != null) {
            gameCallBack.onLoginSuccess(code, data);
        }
    }

    public void notifyLoginFailed(int code) {
        K3Logger.e("notifyLoginFailed -> " + code);
        if (gameCallBack != null) {
            gameCallBack.onLoginFail(code);
        }
    }

    public void notifyLogout(long code, String msg) {
        K3Logger.d("notifyLogout -> " + code + " " + msg);
        if (gameCallBack != null) {
            gameCallBack.onLogout(code, msg);
        }
    }

    public void notifyReloginResult(int code, String msg) {
        if (gameCallBack != null) {
            gameCallBack.onRelogin(code, msg);
        }
    }

    public void notifyExit(long code, String msg) {
        if (gameCallBack != null) {
            gameCallBack.onExit(code, msg);
        }
    }

    public void notifyPay(long code, String msg) {
        K3Logger.d("notifyPay -> " + code + " " + msg);
        if (gameCallBack != null) {
            gameCallBack.onPayFinish(code, msg);
        }
    }

    public void notifyCallback(int code, String msg) {
        if (gameCallBack != null) {
            gameCallBack.onCallback(code, msg);
        }
    }

    /**
     * 实名结果（年龄信息）
     */
    public void onRealNameResult(String result) {
        K3Logger.d("onRealNameResult -> " + result);
        if (gameCallBack != null) {
            gameCallBack.onRealNameResult(result);
        }
    }

    public void setAgreementCallback(KKKCallback callback) {
        this.agreementCallback = callback;
    }

    /**
     * 协议配置：agreement_state 1 表示初始化配置的协议状态为0（登录时计算）
     */
    public void notifyAgreementConfig() {
        if (agreementCallback == null) {
            return;
        }
        // Falls back to "{}" if building the JSON throws, so the callback always gets code 0 with
        // some JSON text.
        String data = "{}";
        try {
            data = new JSONObject().put("agreement_state", CommonBackLoginInfo.getInstance().agreementState).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        agreementCallback.onResult(0, data);
    }

    /**
     * The callback handed to RealNameAuthDialog and the cloud client: requests go to the fuse
     * methods, results to the game.
     */
    public K3Callback getCallback() {
        return k3Callback;
    }

    private final K3Callback k3Callback = new K3Callback() {
        @Override
        public void onInit(int code, String msg) {
            // A code 0 goes straight to the game, without the isInitComplete check or the
            // initNotified latch that notifyInitSuccess applies.
            if (code == 0) {
                if (gameCallBack != null) gameCallBack.onInitSuccess(msg);
            } else {
                notifyError(msg);
            }
        }

        @Override
        public void onSwitchUser(int code, String msg) {
            // A user switch reaches the game as a logout carrying the same code and message.
            notifyLogout(code, msg);
        }

        @Override
        public void onPayFinish(int code, String msg) {
            notifyPay(code, msg);
        }

        @Override
        public void onLogin(int code, String msg) {
            notifyLoginResult(code, msg);
        }

        @Override
        public void onExit(int code, String msg) {
            notifyExit(code, msg);
        }

        @Override
        public void onRequestFuseRealName(Activity activity, String url, String params, String tag, K3RequestCallback callback) {
            try {
                // params must be JSON text; on a parse failure the error is only logged and
                // callback is never called, so the requester gets no response.
                FuseCommonManager.getInstance().invokeFuseMethod(activity, "requestFuseRealName", new JSONObject(params), callback);
            } catch (Exception e) {
                K3Logger.e("onRequestFuseRealName -> params error " + params);
            }
        }

        @Override
        public void onRealName(int code, String msg) {
            // Only msg reaches the game; code is not passed on.
            onRealNameResult(msg);
        }
    };
}
