/*
 * String constants shared by the image services: the JSON file names for replacement, unknown and
 * last custom definitions, and the keys used inside each candidate's JSON record.
 */
package com.privavik.eclipse.theming.core.services;

public class ImageGeneratorConstants {
	public static final String REPLACEMENT_IMAGES_JSON = "replacement-images.json"; //$NON-NLS-1$
	public static final String UNKNOWN_IMAGES_JSON = "unknown-images.json"; //$NON-NLS-1$
	public static final String WEBFONT = "webfont"; //$NON-NLS-1$
	/**
	 * Read back as a Long by the candidate's JSON constructor and narrowed to int.
	 */
	public static final String ACCESS_COUNT = "access-count"; //$NON-NLS-1$
	public static final String FILENAME = "filename"; //$NON-NLS-1$
	public static final String CLASS = "class"; //$NON-NLS-1$
	public static final String URL = "url"; //$NON-NLS-1$
	public static final String PATH = "path"; //$NON-NLS-1$
	public static final String BUNDLE_STRING = "bundle"; //$NON-NLS-1$
	public static final String LAST_CUSTOM_DEFINITIONS_JSON = "last-custom-definitions.json"; //$NON-NLS-1$
}
