/*
 * SdkCore uses this for welcome and pre-init results, with a typed payload.
 */
package cn.draritro.gamesdk.base.inter;

/**
 * 通用的结果回调
 */
public interface IResponse<T> {

    void onResponse(int code, String msg, T t);
}
