package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

/**
 * Field names of the JSON response from the stack overflow API, and the
 * default encoding for queries.
 */
public class LinkDataConstants {
	/**
	 * Holds constants only and is never instantiated.
	 */
	private LinkDataConstants() {
	}

	/**
	 * Key of the array holding the result entries.
	 */
	public static final String ITEMS = "items"; //$NON-NLS-1$
	public static final String IS_ANSWERED = "is_answered"; //$NON-NLS-1$
	public static final String VIEW_COUNT = "view_count"; //$NON-NLS-1$
	public static final String ANSWER_COUNT = "answer_count"; //$NON-NLS-1$
	public static final String SCORE = "score"; //$NON-NLS-1$
	public static final String LAST_ACTIVITY_DATE = "last_activity_date"; //$NON-NLS-1$
	public static final String CREATION_DATE = "creation_date"; //$NON-NLS-1$
	public static final String QUESTION_ID = "question_id"; //$NON-NLS-1$
	public static final String LINK = "link"; //$NON-NLS-1$
	public static final String TITLE = "title"; //$NON-NLS-1$
	/**
	 * Key of the poster object, which holds the user fields listed below it.
	 */
	public static final String OWNER = "owner"; //$NON-NLS-1$
	public static final String REPUTATION = "reputation"; //$NON-NLS-1$
	public static final String USER_ID = "user_id"; //$NON-NLS-1$
	public static final String USER_TYPE = "user_type"; //$NON-NLS-1$
	public static final String ACCEPT_RATE = "accept_rate"; //$NON-NLS-1$
	public static final String PROFILE_IMAGE = "profile_image"; //$NON-NLS-1$
	public static final String DISPLAY_NAME = "display_name"; //$NON-NLS-1$
	public static final String TAGS = "tags"; //$NON-NLS-1$
	/**
	 * Used by both query builders when the caller passes a null or empty encoding.
	 */
	public static final String ENCODING = "UTF-8"; //$NON-NLS-1$
}
