package com.renvora.businessdeal;

/**
 * The trade service for readers other than the K100. Both reader families speak the same reader
 * interface (APIProxy), so the trades run in BusinessDealK100Service; the static start methods
 * are its own.
 */
public class BusinessDealService extends BusinessDealK100Service {
}
