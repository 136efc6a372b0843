/*
 * Single-method callback carrying a numeric result code and a message text.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * 激励视频广告的结果（extendFunctionExecute "playFuseVideoAd"）；code 0 为播放完成
 */
public interface KKKAdCallback {

    void onAdResult(int code, String msg);
}
