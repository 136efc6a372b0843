/*
 * A single-method callback that receives a numeric result code and a string payload.
 */
package cn.draritro.gamesdk.api;

/**
 * 游戏传入的通用结果回调（协议配置、直播等扩展功能）
 */
public interface KKKCallback {

    void onResult(int code, String data);
}
