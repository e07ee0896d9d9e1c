package com.qualcomm.qcar2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020055;
    }
    public static final class string {
        public static final int app_name=0x7f060019;
    }
    public static final class style {
        public static final int AppTheme=0x7f090002;
    }
}
