/*
 * Formats a double with two decimals through the default locale; 35 gives 35.00.
 */
package com.renvora.invitation.utils;

public class DoubleUtil {

	public static String doubleToStr(double amount){

		return String.format("%.2f", amount);
	}
	
	public static void main(String[] args){
		System.out.println(doubleToStr(35));
	}
}
