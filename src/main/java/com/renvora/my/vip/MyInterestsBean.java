/*
 * Carries one VIP tier as built by getLevel in MyInterestsActivity3: the current level number,
 * display name and image resource, plus the next tier's name, image and the total score needed to
 * reach it. It holds no logic beyond getters and setters, and each field keeps its default (0 or
 * null) until set.
 */
package com.renvora.my.vip;

public class MyInterestsBean {

	private int level;
	private String levelName;
	private int levelImg;
	private String levelSecondName;
	private int levelSecondImg;
	private int levelSecondScore;
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public int getLevelImg() {
		return levelImg;
	}
	public void setLevelImg(int levelImg) {
		this.levelImg = levelImg;
	}
	public String getLevelSecondName() {
		return levelSecondName;
	}
	public void setLevelSecondName(String levelSecondName) {
		this.levelSecondName = levelSecondName;
	}
	public int getLevelSecondImg() {
		return levelSecondImg;
	}
	public void setLevelSecondImg(int levelSecondImg) {
		this.levelSecondImg = levelSecondImg;
	}
	public int getLevelSecondScore() {
		return levelSecondScore;
	}
	public void setLevelSecondScore(int levelSecondScore) {
		this.levelSecondScore = levelSecondScore;
	}
	
}
