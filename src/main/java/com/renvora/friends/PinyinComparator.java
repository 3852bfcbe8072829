package com.renvora.friends;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.renvora.friends.bean.GroupMemberBean;

import java.util.Comparator;

/**
 * Orders friends by their index letter, A to Z with "#" last, and within a letter by the pinyin
 * of their names.
 */
public class PinyinComparator implements Comparator<GroupMemberBean> {

	@Override
	public int compare(GroupMemberBean lhs, GroupMemberBean rhs) {
		if (!lhs.getSortLetters().equals(rhs.getSortLetters())) {
			if (lhs.getSortLetters().equals("#")) {
				return 1;
			} else if (rhs.getSortLetters().equals("#")) {
				return -1;
			}
			return lhs.getSortLetters().compareTo(rhs.getSortLetters());
		}
		return pinyin(lhs.getName()).compareTo(pinyin(rhs.getName()));
	}

	private static String pinyin(String name) {
		return PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE);
	}
}
