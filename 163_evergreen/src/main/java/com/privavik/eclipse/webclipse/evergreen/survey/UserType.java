/*
 * License categories used to target survey questions and label recorded answers.
 */
package com.privavik.eclipse.webclipse.evergreen.survey;

public enum UserType {
	FREE, PAID
}
