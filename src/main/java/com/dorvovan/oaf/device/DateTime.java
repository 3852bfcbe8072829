package com.dorvovan.oaf.device;

/**
 * The reader's clock.
 */
public class DateTime {
}
