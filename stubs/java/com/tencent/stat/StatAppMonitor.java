// Stand-in for the MTA analytics SDK's interface report (not served by any registry).
package com.tencent.stat;

public class StatAppMonitor {

    private String interfaceName;
    private int resultType;
    private long millisecondsConsume;

    public StatAppMonitor(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setMillisecondsConsume(long millisecondsConsume) {
        this.millisecondsConsume = millisecondsConsume;
    }

    @Override
    public String toString() {
        return interfaceName + " result=" + resultType + " ms=" + millisecondsConsume;
    }
}
