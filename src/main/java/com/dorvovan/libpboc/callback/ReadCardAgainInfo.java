package com.dorvovan.libpboc.callback;

/**
 * The kernel asks to present the card again.
 */
public class ReadCardAgainInfo {
}
