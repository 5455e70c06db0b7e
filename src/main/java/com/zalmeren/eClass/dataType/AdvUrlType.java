/*
 * Codes for what an advertisement link points to: empty, lecture, theme, circle or other.
 */
package com.zalmeren.eClass.dataType;

public class AdvUrlType {

    public static final int EMPTY = 1; // 链接为空
    public static final int LECTURE = 2; // 课程
    public static final int THEME = 3;  // 专题
    public static final int CIRCLE = 4; // 圈子
    public static final int OTHER = 5; // 其他
}
