package com.privavik.eclipse.webdesigner3.preferences;

/**
 * Interface defining the application's preference constants.
 * <p>
 * Note: this interface should only contain string declarations, no code
 */
public interface WebDesignerPreferences {
	// REFRESH THE DESIGN-VIEW MANUALLY
	public static final String RESYNC_MANUALLY = "resync.manually";

	// HEAD CHANGE MESSAGE
	public static final String HEAD_CHANGE_MSG_KEY = "head.change.message.pref";

	// TEXT ATTRIBUTE STYLE
	public static final String TEXT_ATTRIBUTE_STYLE_PREFERENCE = "text.attribute.style.pref";

	// PREVIEW INTERNET EXPLORER KEY
	public static final String PREVIEW_IE_KEY = "wd3.preview.ie";

	// PREVIEW MOZILLA FIREFOX KEY
	public static final String PREVIEW_MOZILLA_KEY = "wd3.preview.mozilla";

	// PREVIEW SAFARI KEY
	public static final String PREVIEW_SAFARI_KEY = "wd3.preview.safari";
	
	/**
	 * The stored keys are these string values, not the constant names. Changing a value orphans
	 * settings that users have already saved.
	 */
	public static final String SHOW_DESIGN_UNAVAILABLE_WARNING = "design.unavailable.pref";
}
