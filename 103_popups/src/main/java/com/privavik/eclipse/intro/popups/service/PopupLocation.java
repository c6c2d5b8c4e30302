/*
 * Declares an empty public class with no fields or methods.
 */
package com.privavik.eclipse.intro.popups.service;

public class PopupLocation {
	
}
