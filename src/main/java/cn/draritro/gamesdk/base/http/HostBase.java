/*
 * Holds the active host for each domain type, both as public static strings and in an EnumMap
 * cache. updateHost writes both under the class lock. Each static string stays null until a
 * checked domain of its type arrives.
 */
package cn.draritro.gamesdk.base.http;

import cn.draritro.gamesdk.base.util.network.DomainCheckPing;
import cn.draritro.gamesdk.base.util.network.DomainsCheckEnum;

import java.util.EnumMap;
import java.util.Map;

/**
 * 当前使用的各类域名
 * The memory cache holds the hosts that came from checked domains (updateHost); until one has,
 * isCacheEmpty is true and the domain list is fetched.
 */
public class HostBase {

    public static String GNSDK_HOST;
    public static String GNUSER_HOST;
    public static String GNPAY_HOST;
    public static String KKK_UCENTER_HOST;
    public static String KKK_KPAY_HOST;
    public static String BASIC_URL_DOWNTIME;
    public static String KKK_RED_DOT;

    private static final Map<DomainsCheckEnum, String> CACHE = new EnumMap<>(DomainsCheckEnum.class);

    public static synchronized boolean isCacheEmpty() {
        return CACHE.isEmpty();
    }

    public static synchronized void updateHost(DomainCheckPing ping) {
        // A repeated type overwrites its entry, so the latest ping wins. A null type makes
        // EnumMap.put throw before any host changes.
        CACHE.put(ping.getDomainType(), ping.domain);
        // A type with no case here is kept only in the cache.
        switch (ping.getDomainType()) {
            case gnsdk:
                GNSDK_HOST = ping.domain;
                break;
            case gnuser:
                GNUSER_HOST = ping.domain;
                break;
            case gnpay:
                GNPAY_HOST = ping.domain;
                break;
            case ucenter:
                KKK_UCENTER_HOST = ping.domain;
                break;
            case kpay:
                KKK_KPAY_HOST = ping.domain;
                break;
            case halt_notice:
                BASIC_URL_DOWNTIME = ping.domain;
                break;
            case news:
                KKK_RED_DOT = ping.domain;
                break;
        }
    }
}
