package com.privavik.eclipse.code.core.extensions;

/**
 * Result of installing an extension.
 */
public class InstallResult {

	private boolean success;
	private String errorMessage;

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
