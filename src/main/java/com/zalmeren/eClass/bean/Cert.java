/*
 * Plain holder for an exam certificate's title, theme id and template number, filled through
 * setters and read back by getters without validation.
 */
package com.zalmeren.eClass.bean;

public class Cert {
    private String examTitle;
    private int themeId;
    private int certTemplate;

    public int getCertTemplate() {
        return certTemplate;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setCertTemplate(int certTemplate) {
        this.certTemplate = certTemplate;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }
}
