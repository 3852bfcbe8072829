/*
 * Empty bean class with no fields or methods.
 */
package com.renvora.myDevice.bean;

public class DeviceBean {
}
