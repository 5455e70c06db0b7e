/*
 * Orders learning circles by their sort letters, with "#" placed after every other letter.
 */
package com.zalmeren.eClass.ui.createlive;

import com.zalmeren.eClass.bean.LearningCircle;

import java.util.Comparator;

public class PinyinComparator implements Comparator<LearningCircle> {

	@Override
	public int compare(LearningCircle o1, LearningCircle o2) {
		// Two "#" entries fall through to compareTo and compare equal.
		if (o2.getSortLetters().equals("#") && !o1.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
