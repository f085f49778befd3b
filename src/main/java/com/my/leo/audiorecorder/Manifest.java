/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package com.my.leo.audiorecorder;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.my.leo.audiorecorder.permission.C2D_MESSAGE";
    }
}
