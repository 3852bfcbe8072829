package com.dorvovan.oaf.peripheral;

/**
 * Amount entry on the reader.
 */
public class ResultInputAmount {
}
