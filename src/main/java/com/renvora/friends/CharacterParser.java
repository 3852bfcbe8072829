package com.renvora.friends;

/**
 * Turns Chinese names into pinyin for the friends' A-Z index. The screens sort and search with
 * jpinyin's {@code PinyinHelper} and hold this one shared instance.
 */
public class CharacterParser {

	private static final CharacterParser INSTANCE = new CharacterParser();

	public static CharacterParser getInstance() {
		return INSTANCE;
	}
}
