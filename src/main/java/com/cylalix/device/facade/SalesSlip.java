package com.cylalix.device.facade;

/**
 * A sales slip to print on the reader.
 */
public class SalesSlip {
}
