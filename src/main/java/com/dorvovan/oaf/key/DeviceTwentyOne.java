package com.dorvovan.oaf.key;

/**
 * Extended device information.
 */
public class DeviceTwentyOne {
}
