/*
 * Plain holder for three strings: a Chinese country name, an English country name and a code, each
 * null until set. The setters assign without "this." because each parameter name differs from its
 * field only in the case of the first letter.
 */
package com.zalmeren.eClass.bean;

public class NationCode {
    private String ChineseCountryName;
    private String EnglishCountryName;
    private String NationCode;

    public String getChineseCountryName() {
        return ChineseCountryName;
    }

    public String getEnglishCountryName() {
        return EnglishCountryName;
    }

    public String getNationCode() {
        return NationCode;
    }

    public void setChineseCountryName(String chineseCountryName) {
        ChineseCountryName = chineseCountryName;
    }

    public void setEnglishCountryName(String englishCountryName) {
        EnglishCountryName = englishCountryName;
    }

    public void setNationCode(String nationCode) {
        NationCode = nationCode;
    }
}
