package com.dorvovan.oaf.key;

/**
 * Result of a key check.
 */
public class CheckKeyResult {
}
