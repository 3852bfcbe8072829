package com.dorvovan.oaf.api.common;

/**
 * Base of the results the reader returns.
 */
public class StatusEntity {
}
