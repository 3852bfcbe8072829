package com.cylalix.device.facade;

/**
 * How the reader is attached.
 */
public enum TYDeviceType {
    AUDIO_DEVICE, BT_DEVICE, USB_DEVICE
}
