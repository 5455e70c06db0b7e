/*
 * Holds one row of a sorted list through plain getters and setters. Nothing here works out the
 * letter or spelling, or does any sorting, so callers fill all three fields themselves.
 */
package com.zalmeren.eClass.sortlist;

/**
 * 按拼音排序的列表项：bean 是原对象，firstLetter 是首字母("A"-"Z"，其他为"#")，wholeSpell 是全拼
 */
public class BaseSortModel<T> {
    private T bean;
    private String firstLetter;
    private String wholeSpell;

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getWholeSpell() {
        return wholeSpell;
    }

    public void setWholeSpell(String wholeSpell) {
        this.wholeSpell = wholeSpell;
    }
}
