/*
 * Sorts models so any entry whose first letter is "#" comes after every other entry; two entries
 * in the same group are ordered by compareTo on their full spelling.
 */
package com.zalmeren.eClass.sortlist;

import java.util.Comparator;

/**
 * 当为#号时，相等 则根据构造器中全拼的比较
 * 不相等 则到后
 * 当为其他字母开头的时
 * 则排在#之前
 */
public class BaseComparator<T> implements Comparator<BaseSortModel<T>> {


    @Override
    public int compare(BaseSortModel<T> o1, BaseSortModel<T> o2) {
        if (o1.getFirstLetter().equals("#")) {
            if (o2.getFirstLetter().equals("#")) {
                return o1.getWholeSpell().compareTo(o2.getWholeSpell());
            } else {
                // Only o1 is "#", so it goes after o2.
                return 1;
            }
        } else {
            if (o2.getFirstLetter().equals("#")) {
                return -1;
            } else {
                return o1.getWholeSpell().compareTo(o2.getWholeSpell());
            }
        }
    }

}
