// Stand-in for the Alibaba HTTPDNS service (not served by any registry; its resolver servers can't be had, so a plain stand-in):
// getIpsByHostAsync answers the IPv4 addresses already resolved for the host and, when it has none yet, resolves the host with the
// system resolver in the background for a later call. Pre-resolve hosts are resolved the same way.
package com.alibaba.sdk.android.httpdns;

import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {

    private final Map<String, String[]> resolved = new ConcurrentHashMap<>();
    private final Map<String, Boolean> resolving = new ConcurrentHashMap<>();

    HttpDnsService() {
    }

    // Resolved addresses are always kept and never expire here, so these two settings change nothing.
    public void setExpiredIPEnabled(boolean enabled) {
    }

    public void setCachedIPEnabled(boolean enabled) {
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolveLater(host);
        }
    }

    /** The stand-in probes nothing: every resolved address is answered. */
    public void setIPProbeList(List<IPProbeItem> probeList) {
    }

    /** The addresses known for host now (possibly none); an unknown host is resolved for next time. */
    public String[] getIpsByHostAsync(String host) {
        String[] ips = resolved.get(host);
        if (ips == null) {
            resolveLater(host);
            return new String[0];
        }
        return ips.clone();
    }

    private void resolveLater(final String host) {
        if (host == null || resolving.put(host, Boolean.TRUE) != null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> ips = new ArrayList<>();
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        if (address instanceof Inet4Address) {
                            ips.add(address.getHostAddress());
                        }
                    }
                    if (!ips.isEmpty()) {
                        resolved.put(host, ips.toArray(new String[0]));
                    }
                } catch (Exception e) {
                    // unknown host: nothing to remember
                } finally {
                    resolving.remove(host);
                }
            }
        }, "httpdns-" + host).start();
    }
}
