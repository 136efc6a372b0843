package cn.draritro.gamesdk.base.inter;

/**
 * 融合交给渠道的微信接口（setFuseWxApi）
 */
public interface IWXApi {
}
