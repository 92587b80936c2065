package com.example.appstore.appstore.model;

// Values of the saved "language" setting.
public class GlobalConstants {
    public static final String Simplified = "zh-CN";
    public static final String Traditional = "zh-TW";
    public static final String English = "en";
    public static final String Russian = "ru";
}
