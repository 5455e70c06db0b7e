/*
 * Codes for exam question types, from single and multiple choice through fill-in-the-blank to
 * short and long answers.
 */
package com.zalmeren.eClass.dataType;

public class ExamItemType {
    public static final int SINGLE_SELECT = 1; // 单选
    public static final int MULTI_SELECT = 2; // 多选
    public static final int JUDGMENTS = 3; // 判断
    public static final int Fill_BLANK = 4; // 填空
    public static final int SHORT_ANSWER = 5; // 简答
    public static final int LONG_ANSWER = 6; // 论述
}
