/*
 * Carries one domain's settings for OkHttpDns: the domain to pre-resolve, a fixed IP used when
 * system resolution fails, and a port for IP probing. The fields are plain getters and setters
 * with no validation.
 */
package com.prisator.http.httpdns;

public class DnsBean {
    private String httpDomain;
    /**
     * Only used by lookup_default, and only when it is non-empty.
     */
    private String httpIp;
    private int port;

    public String getHttpDomain() {
        return httpDomain;
    }

    public void setHttpDomain(String httpDomain) {
        this.httpDomain = httpDomain;
    }

    public String getHttpIp() {
        return httpIp;
    }

    public void setHttpIp(String httpIp) {
        this.httpIp = httpIp;
    }


    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "DnsBean{" +
                "httpDomain='" + httpDomain + '\'' +
                ", httpIp='" + httpIp + '\'' +
                ", port=" + port +
                '}';
    }
}
