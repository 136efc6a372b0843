/*
 * Declaration order fixes the order in which DomainsCheckUtils pings and reports categories.
 */
package cn.draritro.gamesdk.base.util.network;

/**
 * 域名的类别
 */
public enum DomainsCheckEnum {
    gnsdk, gnuser, gnpay, ucenter, kpay, halt_notice, news
}
