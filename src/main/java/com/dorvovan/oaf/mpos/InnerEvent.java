package com.dorvovan.oaf.mpos;

/**
 * Events the SDK posts to itself.
 */
public class InnerEvent {

    /** The reader is rebooting after a firmware update; its disconnect is expected. */
    public static class RebootWaitEvent {
    }
}
