/*
 * Holds three fixed string values for message headers: a node type, a starting node ID and a
 * sequence ID.
 */
package com.renvora.mpos.http.jlcard;

public final class HeaderHelper {
    public static final String NodeType = "0";// 节点类型（0--android手机）

    public static final String NodeID = "android";// 生成消息Id的初始节点

    public static final String SeqID = "1";// 消息Id的流水
}
