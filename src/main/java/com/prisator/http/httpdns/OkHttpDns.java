/*
 * An OkHttp Dns that resolves hostnames first through the Alibaba HttpDns service, then through
 * the system resolver, and finally falls back to a preset IP from the configured DnsBean entries.
 * Instances are made with getInstance(context), then add or addAll, then build. The constructor
 * registers each bean's domain for pre-resolution and IP probing, and stores its fallback IP in a
 * static map shared by every instance. lookup keeps a per-host list of candidate IPs plus a flag
 * saying whether they came from HttpDns. excute_remove drops the head candidate and get_current_ip
 * reads it, and all three lock hostname_ips_map.
 */
package com.prisator.http.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.probe.IPProbeItem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private Context mContext;
    private ArrayList<String> list = new ArrayList<>();
    private List<IPProbeItem> probeItemList = new ArrayList<>();
    /**
     * Static, so a later build with the same domain overwrites the fallback IP seen by every
     * instance.
     */
    private static Map<String, String> HOST_IP_MAP = Collections.synchronizedMap(new HashMap<String, String>());

    private List<DnsBean> dnsBeanList = new ArrayList<>();
    /**
     * Both host maps are read and written only inside synchronized (hostname_ips_map) blocks.
     */
    private final Map<String /* hostname */, List<String /* ip */>> hostname_ips_map = new HashMap<>();
    private final Map<String /* hostname */, Boolean /* httpdns */> hostname_httpdnsflag_map = new HashMap<>();

    private HttpDnsService httpdns;


    private OkHttpDns(Build build) {
        this.mContext = build.context;
        this.dnsBeanList = build.dnsBeanList;

        httpdns = HttpDns.getService(mContext, Constant.ALI_ACCOUNT_ID, Constant.ALI_SECRET_KEY);

        httpdns.setExpiredIPEnabled(true);
        httpdns.setCachedIPEnabled(true);

        // With no beans, the service is still created, but no pre-resolve or probe list is set.
        if (dnsBeanList == null || dnsBeanList.size() == 0) {
            return;
        }

        //设置预解析域名
        for (DnsBean dnsBean : dnsBeanList) {
            list.add(dnsBean.getHttpDomain());
            HOST_IP_MAP.put(dnsBean.getHttpDomain(), dnsBean.getHttpIp());
            probeItemList.add(new IPProbeItem(dnsBean.getHttpDomain(),
                    dnsBean.getPort()));
        }

        httpdns.setPreResolveHosts(list);
        httpdns.setIPProbeList(probeItemList);

    }

    public static Build getInstance(Context context) {
        return new Build(context);
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        synchronized (hostname_ips_map) {

            // The stored list is mutated in place, so excute_remove and later lookups see the same
            // candidates.
            List<String> ips = hostname_ips_map.get(hostname);
            if (ips == null) ips = new ArrayList<>();

            final Boolean usedHttpdns = hostname_httpdnsflag_map.get(hostname);

            // HttpDns results are kept until excute_remove drains them. System-resolver results
            // are cleared, so they are fetched again on every call.
            if (usedHttpdns != null && usedHttpdns) {
                // 走过httpdns，就沿用之前的IP,不管有没有IP

            } else {
                // 未走过httpdns，清空之前的IP

                if (!ips.isEmpty())
                    ips.clear();

            }

            if (ips.isEmpty()) {
                // 走到这,说明列表里现在没有ip了（第一次进网络请求 或者 最后一个尝试建立连接的ip被移除）

                // 开始第一轮尝试
                String[] remote_array = httpdns.getIpsByHostAsync(hostname);
                if (null != remote_array && remote_array.length > 0) {
                    //httpdns解析成功
                    ips.addAll(Arrays.asList(remote_array));
                    hostname_httpdnsflag_map.put(hostname, true);

                }
            }

            // lookup_default throws UnknownHostException if nothing resolves, and then neither map
            // is updated.
            if (ips.isEmpty()) {
                // 走到这，说明httpdns也没辙 ，用os提供的dns
                lookup_default(ips, hostname);
                hostname_httpdnsflag_map.put(hostname, false);
            }

            hostname_ips_map.put(hostname, ips);
            return Arrays.asList(InetAddress.getAllByName(ips.get(0)));
        }
    }

    /**
     * Appends system-resolved addresses to ips. On UnknownHostException or NullPointerException it
     * appends the preset IP instead, if that IP is non-empty and not already present. It throws
     * when ips ends up empty.
     */
    private void lookup_default(List<String> ips, String hostname) throws UnknownHostException {
        try {
            InetAddress[] addrs = InetAddress.getAllByName(hostname);
            if (addrs == null || addrs.length == 0) {
                throw new UnknownHostException();
            }
            for (InetAddress addr : addrs) {
                ips.add(addr.getHostAddress());
            }
        } catch (NullPointerException e) {
            // 系统解析失败时，使用预置的IP
            if (!TextUtils.isEmpty(HOST_IP_MAP.get(hostname))) {
                if (!ips.contains(HOST_IP_MAP.get(hostname))) ips.add(HOST_IP_MAP.get(hostname));
            }
        } catch (UnknownHostException unknownHostException) {
            if (!TextUtils.isEmpty(HOST_IP_MAP.get(hostname))) {
                if (!ips.contains(HOST_IP_MAP.get(hostname))) ips.add(HOST_IP_MAP.get(hostname));
            }
        }
        if (ips.isEmpty()) {
            throw new UnknownHostException("cannot resolve host " + hostname);
        }
    }

    /**
     * Dropping the head makes the next lookup return the next candidate. Once the list is empty,
     * lookup resolves the host again. Unknown hosts are ignored.
     */
    public void excute_remove(String hostname) {
        synchronized (hostname_ips_map) {
            List<String> ips = hostname_ips_map.get(hostname);
            if (ips != null && !ips.isEmpty()) {
                ips.remove(0);
            }
        }
    }

    /**
     * Returns the candidate lookup would hand out next, or null if none is stored.
     */
    public String get_current_ip(String hostname) {
        synchronized (hostname_ips_map) {
            List<String> ips = hostname_ips_map.get(hostname);
            if (ips == null || ips.isEmpty())
                return null;

            return ips.get(0);
        }
    }

    public static class Build {
        private Context context;
        private List<DnsBean> dnsBeanList = new ArrayList<>();

        private Build(Context context) {
            // Keeps the application context rather than the caller's context.
            this.context = context.getApplicationContext();
        }

        public Build add(DnsBean dnsBean) {
            dnsBeanList.add(dnsBean);
            return this;
        }

        /**
         * Replaces the collected list instead of appending to it, so beans added earlier with add
         * are dropped. A null argument leaves the constructor's pre-resolve setup skipped.
         */
        public Build addAll(List<DnsBean> dnsBeanList) {
            this.dnsBeanList = dnsBeanList;
            return this;
        }

        public OkHttpDns build() {
            return new OkHttpDns(this);
        }
    }
}
