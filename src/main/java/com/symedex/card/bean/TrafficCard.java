/*
 * Transport-card bean that adds display fields to Card, all of them plain strings with getters and
 * setters and a readable toString.
 */
package com.symedex.card.bean;

/**
 * 交通卡实体类
 */
public class TrafficCard extends Card{
	
	private String cardName;					//卡名称
	/**
	 * Held as text, so no numeric format or unit is enforced here.
	 */
	private String cardBlance;					//卡 余额
	private String cardExpareDate; 			//卡过期日期
	/**
	 * The whole history is kept in a single string rather than as a list of records.
	 */
	private String cardUseRecord;				//卡 历史消息记录
	private String cardSerialNumber;			//交通卡序号
	private String cardVersion;				//交通卡版本号
	private String extra; 					//额外信息
	private String info;					//其他信息
	
	
	
	public String getCardName() {
		return cardName;
	}



	public void setCardName(String cardName) {
		this.cardName = cardName;
	}



	public String getCardBlance() {
		return cardBlance;
	}

	public void setCardBlance(String cardBlance) {
		this.cardBlance = cardBlance;
	}

	public String getCardExpareDate() {
		return cardExpareDate;
	}

	public void setCardExpareDate(String cardExpareDate) {
		this.cardExpareDate = cardExpareDate;
	}

	public String getCardUseRecord() {
		return cardUseRecord;
	}

	public void setCardUseRecord(String cardUseRecord) {
		this.cardUseRecord = cardUseRecord;
	}

	public String getCardSerialNumber() {
		return cardSerialNumber;
	}

	public void setCardSerialNumber(String cardSerialNumber) {
		this.cardSerialNumber = cardSerialNumber;
	}



	public String getCardVersion() {
		return cardVersion;
	}



	public void setCardVersion(String cardVersion) {
		this.cardVersion = cardVersion;
	}



	public String getExtra() {
		return extra;
	}



	public void setExtra(String extra) {
		this.extra = extra;
	}



	public String getInfo() {
		return info;
	}



	public void setInfo(String info) {
		this.info = info;
	}



	/**
	 * Lists the eight fields in declaration order; null fields print as "null", and the inherited
	 * cardmodle field is left out.
	 */
	@Override
	public String toString() {
		return "TrafficCard [cardName=" + cardName + ", cardBlance=" + cardBlance + ", cardExpareDate=" + cardExpareDate
				+ ", cardUseRecord=" + cardUseRecord + ", cardSerialNumber=" + cardSerialNumber + ", cardVersion="
				+ cardVersion + ", extra=" + extra + ", info=" + info + "]";
	}
	
	
	
	
}
