package com.renvora.realname;

/**
 * Luhn check of a bank card number.
 */
public class CheckBankNumber {

	/** "true" for a valid card number, otherwise the message to show. */
	public static String luhmCheck(String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d+")) {
			return "银行卡号只能是数字";
		}
		if (cardNo.length() < 15 || cardNo.length() > 19) {
			return "银行卡号长度必须在15到19位之间";
		}
		int sum = 0;
		for (int i = 0; i < cardNo.length(); i++) {
			int digit = cardNo.charAt(cardNo.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0 ? "true" : "银行卡号校验失败，请核对";
	}

	/** Whether a card number of 11 to 19 digits passes the Luhn check (leading zeros leave the sum alone). */
	public static boolean isValid(String cardNo) {
		return cardNo != null && cardNo.matches("\\d+")
				&& "true".equals(luhmCheck(cardNo.length() < 15 ? "0000" + cardNo : cardNo));
	}
}
