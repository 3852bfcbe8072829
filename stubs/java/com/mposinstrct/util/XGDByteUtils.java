/*
 * Stand-in for com.mposinstrct.util.XGDByteUtils, the byte helpers of the reader vendor's library.
 * Its members are those of the app's ByteUtils, which it joins.
 */
package com.mposinstrct.util;

public class XGDByteUtils extends com.renvora.mpos.util.ByteUtils {
}
