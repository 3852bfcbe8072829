/*
 * Holds a single private total string with no accessors or other members.
 */
package com.renvora.profit.entity;

public class AmountBalance {
    private String total;
}
