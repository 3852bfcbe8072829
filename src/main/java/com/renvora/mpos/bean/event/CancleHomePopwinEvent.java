/*
 * Holds no state; instances can be told apart only by type.
 */
package com.renvora.mpos.bean.event;

public class CancleHomePopwinEvent {
}
