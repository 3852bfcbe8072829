/*
 * Holds one points record for the list; getSCORE turns the stored amount and FLAG into display
 * text.
 */
package com.renvora.my.vip;

/**
 * @Description: 记录类
 */
 class IntegralRecordBean {
	/**
	 * 积分值
	 */
	private int SCORE = 0;
	/**
	 * 积分状态
	 */
	private int FLAG = 0;

	private String SCORE_NAME = "";

	private String SCORE_TIME = "--/--";

	/**
	 * FLAG 1 prefixes "+", FLAG 2 prefixes "-", and any other value gives the bare number: SCORE
	 * 50 with FLAG 2 returns "-50".
	 */
	public String getSCORE() {
		if (FLAG == 1) {
			return "+" + SCORE;
		} else if (FLAG == 2) {
			return "-" + SCORE;
		}
		return "" + SCORE;
	}

	public void setSCORE(int sCORE) {
		SCORE = sCORE;
	}

	public int getFLAG() {
		return FLAG;
	}

	public void setFLAG(int fLAG) {
		FLAG = fLAG;
	}

	public String getSCORE_NAME() {
		return SCORE_NAME;
	}

	public void setSCORE_NAME(String sCORE_NAME) {
		SCORE_NAME = sCORE_NAME;
	}

	public String getSCORE_TIME() {
		return SCORE_TIME;
	}

	public void setSCORE_TIME(String sCORE_TIME) {
		SCORE_TIME = sCORE_TIME;
	}

}
