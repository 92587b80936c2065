package com.example.appstore.appstore.model;

public class AppInfo {
    // The APK's file name in the download folder.
    public String appPackageName;
    public String appPackage;
}
