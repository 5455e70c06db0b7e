/*
 * Codes for buffering mode: whole resource or per track.
 */
package com.zalmeren.eClass.dataType;

public class BufferingDataType {
    // 缓存的方式 1：整个资源进行缓存，2：按轨迹缓存
    public static final int TYPE_RES = 1;
    public static final int TYPE_TRACK = 2;
}
