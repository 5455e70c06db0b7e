/*
 * Codes for classroom script commands: end, begin, question, resource switch, test switch and
 * pause, numbered 0 to 5.
 */
package com.zalmeren.eClass.dataType;

public class ScriptCommandType {
    public static final int TYPE_END = 0; // 上课结束
    public static final int TYPE_BEGIN = 1; // 开始上课
    public static final int TYPE_QUESTION = 2; // 上课提问
    public static final int TYPE_RESOURCE = 3; // 切换资源
    public static final int TYPE_TEST = 4;  // 试题切换
    public static final int TYPE_PAUSED = 5;  // 课程暂停
}
