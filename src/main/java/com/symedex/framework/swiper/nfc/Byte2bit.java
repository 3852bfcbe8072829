/*
 * Splits a byte into its eight bits with the most significant first, either as a byte array of 0/1
 * values or as a string of '0' and '1' characters.
 */
package com.symedex.framework.swiper.nfc;

public class Byte2bit {
	public static byte[] getBooleanArray(byte b) {  
        byte[] array = new byte[8];  
	  // Filling from index 7 down while shifting right puts the top bit at index 0; for example,
	  // 0x05 gives 0,0,0,0,0,1,0,1.
	  for (int i = 7; i >= 0; i--) {  
        array[i] = (byte)(b & 1);  
        b >>= 1;  
     }  
       return array;  
  	}  
	 public static String byteToBit(byte b) {
		 return "" + (byte) ((b >> 7) & 0x1) + 
				 	 (byte) ((b >> 6) & 0x1) + 
				 	 (byte) ((b >> 5) & 0x1) + 
				 	 (byte) ((b >> 4) & 0x1) + 
				 	 (byte) ((b >> 3) & 0x1) + 
				 	 (byte) ((b >> 2) & 0x1) + 
				 	 (byte) ((b >> 1) & 0x1) + 
				 	 (byte) ((b >> 0) & 0x1);
	 }
}
