package com.renvora.pay.bean;

/**
 * A way to pay an order; the type is the order's PAY_MODE (1 bank card, 2 Alipay, 3 WeChat).
 */
public class PayWay {
	private final int type;
	private final String name;

	public PayWay(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public static int getDefaultType() {
		return 1;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
