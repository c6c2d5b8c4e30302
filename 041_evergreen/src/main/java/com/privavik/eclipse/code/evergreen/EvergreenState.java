/*
 * States of the update cycle, given to listeners and used to complete check futures.
 */
package com.privavik.eclipse.code.evergreen;

public enum EvergreenState {
	UP_TO_DATE,
	UPDATING,
	UPDATE_ERROR,
	UPDATED
}
