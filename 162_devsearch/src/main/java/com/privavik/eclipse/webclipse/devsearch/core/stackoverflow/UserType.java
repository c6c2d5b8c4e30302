package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

import java.util.Locale;

/**
 * A enum to denote different user type exists in the stack overflow.
 */
public enum UserType {
	REGISTERED, UNREGISTERED, DOES_NOT_EXIST, MODERATOR;

	/**
	 * Matching ignores case, so "does_not_exist" gives DOES_NOT_EXIST. Unknown names throw
	 * IllegalArgumentException from valueOf.
	 */
	public static UserType getValue(String value) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(
					"value passed can not be null or empty"); //$NON-NLS-1$
		}
		return UserType.valueOf((value.toUpperCase(Locale.ROOT)));
	}
}
