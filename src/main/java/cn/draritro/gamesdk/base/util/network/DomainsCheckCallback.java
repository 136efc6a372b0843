/*
 * DomainsCheckUtils calls this at most once per startPing, from the executor thread, after every
 * ping is done.
 */
package cn.draritro.gamesdk.base.util.network;

import java.util.List;

/**
 * 域名检测完成：每个域名一条结果
 */
public interface DomainsCheckCallback {

    void onFinish(List<DomainCheckPing> listPing);
}
