/*
 * Holds the name of the app's custom JPUSH_MESSAGE permission as a compile-time string constant.
 */
package com.syrenor.stpmessenger;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.syrenor.stpmessenger.permission.JPUSH_MESSAGE";
    }
}
