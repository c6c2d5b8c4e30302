/*
 * Chooses between test and production server URLs and sets the period for downloading definitions,
 * based on JVM system properties. The test switch is read once when the class loads, so later
 * changes to it have no effect.
 */
package com.privavik.eclipse.theming.icon.designer.services;

public class IconsDesignerEnvHelper {
	public static final String APPROVED_DEFS_FILE_TEST_URL = "https://www.iconvendor.example/dark/test/replacements.json";
	public static final String APPROVED_DEFS_FILE_PROD_URL = "https://www.iconvendor.example/dark/replacements.json";

	public static final String SYNC_JSON_UPLOAD_TEST_SERVICE_URL = "https://apps.iconvendor.example/apis/ws/dark/json-upload-test";
	public static final String SYNC_JSON_UPLOAD_PROD_SERVICE_URL = "https://apps.iconvendor.example/apis/ws/dark/json-upload";

	public static final String SYNC_ICON_UPLOAD_TEST_SERVICE_URL = "https://apps.iconvendor.example/apis/ws/dark/icon-upload-test";
	public static final String SYNC_ICON_UPLOAD_PROD_SERVICE_URL = "https://apps.iconvendor.example/apis/ws/dark/icon-upload";

	
	//property to disable/enable test
	private static final String DESIGNER_TEST_PROP = System.getProperty("designer.test");
	
	//flag to tell whether to switch between test/production URLS
	private static boolean TESTING_FLAG = (DESIGNER_TEST_PROP != null)? DESIGNER_TEST_PROP.equalsIgnoreCase("true") : false;

	//time/period rate to download new icon definition possibilities from the internet
	public static final long DEFAULT_SCHEDULE_TIME_IN_MILLIS = 86400000; //daily
	
	/**
	 * Each URL getter returns the test variant only when the designer.test property equals "true",
	 * ignoring case.
	 */
	public static String getApprovedQueueURL() {
		return TESTING_FLAG? APPROVED_DEFS_FILE_TEST_URL : APPROVED_DEFS_FILE_PROD_URL;
	}
	
	public static String getJsonUploadURL() {
		return TESTING_FLAG? SYNC_JSON_UPLOAD_TEST_SERVICE_URL : SYNC_JSON_UPLOAD_PROD_SERVICE_URL;		
	}
	
	public static String getIconUploadURL() {
		return TESTING_FLAG? SYNC_ICON_UPLOAD_TEST_SERVICE_URL : SYNC_ICON_UPLOAD_PROD_SERVICE_URL;		
	}
	
	/**
	 * The designer.sync.time property applies only in test mode. When it is missing or not a
	 * number, parseLong throws and the daily default remains, so "60000" gives one minute only
	 * while testing.
	 */
	public static long getIconDownloaderScheduleTime() {		
		String aDesignerSyncTimeProp = System.getProperty("designer.sync.time");
		long aDesignerSyncTime = DEFAULT_SCHEDULE_TIME_IN_MILLIS;
		try {
			aDesignerSyncTime = Long.parseLong(aDesignerSyncTimeProp);
		} catch (Exception e) {
			//ignore
		}
		return TESTING_FLAG? aDesignerSyncTime : DEFAULT_SCHEDULE_TIME_IN_MILLIS;
	}
	
	
}
