package com.prideria.dssd;

/**
 * Config Class. Provides Configurations at single place.
 */
public class AppConfig {

    public static final String CONTENT_AUTHORITY = "com.dssd.provider.dssd";
    public static final String DATABASE_NAME = "tragmatix.db";
    public static final int DATABASE_VERSION = 5;

}
