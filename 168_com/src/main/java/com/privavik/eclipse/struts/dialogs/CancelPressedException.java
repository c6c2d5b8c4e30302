package com.privavik.eclipse.struts.dialogs;

/**
 * Exception class used by ConfigDialog class.
 *
 */
public class CancelPressedException extends Exception {}
