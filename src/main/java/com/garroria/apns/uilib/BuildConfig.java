package com.garroria.apns.uilib;

public final class BuildConfig {

	public static final boolean DEBUG = false;

	public static final String LIBRARY_PACKAGE_NAME = "com.garroria.apns.uilib";

	public static final String BUILD_TYPE = "release";

	public static final String API_KEY = "YOUR_API_KEY";

}
