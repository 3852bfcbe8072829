// Stand-in for the Alibaba HTTPDNS SDK's probe target (not served by any registry): a host and the port to probe on it.
package com.alibaba.sdk.android.httpdns.probe;

public class IPProbeItem {

    private final String hostName;
    private final int port;

    public IPProbeItem(String hostName, int port) {
        this.hostName = hostName;
        this.port = port;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }
}
