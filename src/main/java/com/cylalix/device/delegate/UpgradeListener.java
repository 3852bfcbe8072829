package com.cylalix.device.delegate;

/**
 * Listener of a firmware upgrade.
 */
public interface UpgradeListener {
}
