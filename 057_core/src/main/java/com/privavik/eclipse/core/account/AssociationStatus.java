/*
 * Lifecycle states of the installation's account link, as reported to listeners.
 */
package com.privavik.eclipse.core.account;

public enum AssociationStatus {

	RETRIEVING, NOT_ASSOCIATED, ASSOCIATING, ASSOCIATED, ERROR

}
