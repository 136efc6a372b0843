/*
 * Keeps a per-category list of domains and one callback, both set under the class lock, then
 * checks each domain's reachability on a K3ThreadManager thread. startPing snapshots both under
 * the lock, so later setDomain or setCallback calls do not affect a run already queued. Results
 * reach the callback on that thread, not the caller's.
 */
package cn.draritro.gamesdk.base.util.network;

import android.net.Uri;
import android.text.TextUtils;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.thread.K3ThreadManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 域名检测：在工作线程里 ping 每个域名的主机，结果交给回调
 */
public class DomainsCheckUtils {

    private static final int PING_TIMEOUT_MS = 2000;

    private static final Map<DomainsCheckEnum, List<String>> DOMAINS = new EnumMap<>(DomainsCheckEnum.class);
    private static DomainsCheckCallback callback;

    public static synchronized void setDomain(DomainsCheckEnum type, List<String> domains) {
        // Copies the list and replaces any earlier list for the same category.
        DOMAINS.put(type, new ArrayList<>(domains));
    }

    public static synchronized void setCallback(DomainsCheckCallback domainsCheckCallback) {
        callback = domainsCheckCallback;
    }

    public static void startPing() {
        final Map<DomainsCheckEnum, List<String>> domains;
        final DomainsCheckCallback target;
        synchronized (DomainsCheckUtils.class) {
            // The inner lists are not copied, but setDomain only ever replaces them and never
            // edits them, so the snapshot stays fixed.
            domains = new EnumMap<>(DOMAINS);
            target = callback;
        }
        K3ThreadManager.get().execute(new Runnable() {
            @Override
            public void run() {
                List<DomainCheckPing> list = new ArrayList<>();
                // Pings run one after another. Each unreachable host can take up to 2000 ms, so
                // five dead hosts delay the callback by about 10 s or more.
                for (Map.Entry<DomainsCheckEnum, List<String>> entry : domains.entrySet()) {
                    for (String domain : entry.getValue()) {
                        list.add(new DomainCheckPing(entry.getKey(), domain, ping(domain)));
                    }
                }
                K3Logger.d("域名检测结果: " + list);
                // With no callback the results are only logged; with no domains the callback still
                // gets an empty list.
                if (target != null) {
                    target.onFinish(list);
                }
            }
        });
    }

    /**
     * The host of a URL (or the text itself when it has no scheme) answers within the timeout.
     */
    static boolean ping(String domain) {
        String host = Uri.parse(domain).getHost();
        if (TextUtils.isEmpty(host)) {
            host = domain;
        }
        try {
            return InetAddress.getByName(host).isReachable(PING_TIMEOUT_MS);
        } catch (Exception e) {
            return false;
        }
    }
}
