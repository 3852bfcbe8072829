package com.dorvovan.libpboc;

/**
 * Outcome of a cardholder step answered to the EMV kernel.
 */
public enum Status {
    OK, ERROR
}
