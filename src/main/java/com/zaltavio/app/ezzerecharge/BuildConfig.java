package com.zaltavio.app.ezzerecharge;

public final class BuildConfig
{

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.topupapp";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 201011;
    public static final String VERSION_NAME = "20.10.11";

}
