package com.obrenor.raapi.implement;

/**
 * Attributes of a certificate, filled in by the native certificate library.
 */
public class CertInfo {
}
