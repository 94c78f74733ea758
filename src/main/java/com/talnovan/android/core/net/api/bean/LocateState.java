/*
 * Three distinct int codes to compare a status value against.
 */
package com.talnovan.android.core.net.api.bean;

// 定位失败、成功、正在定位
public class LocateState {
    public static final int LOCATING = 111;
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;
}
