/*
 * A JLException subtype that declares no members of its own.
 */
package com.renvora.mpos.http.error;

public class AesKeyError extends JLException {
}
