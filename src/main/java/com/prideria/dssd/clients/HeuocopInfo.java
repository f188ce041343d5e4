package com.prideria.dssd.clients;

/**
 * Config Class. Provides Configurations at single place.
 */
public class HeuocopInfo {

    public static final String DATABASE_NAME = "tragmatix.db";
    public static final int DATABASE_VERSION = 5;
    public static final String CONTENT_AUTHORITY = "com.dssd.provider.dssd";
}
