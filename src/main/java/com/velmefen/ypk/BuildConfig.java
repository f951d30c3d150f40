package com.velmefen.ypk;

/** Automatically generated file. DO NOT MODIFY 
 * apk 的调试、正式标志位
 * */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
