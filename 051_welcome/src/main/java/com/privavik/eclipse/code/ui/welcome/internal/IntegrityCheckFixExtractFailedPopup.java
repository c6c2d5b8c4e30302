/*
 * Reuses the fix-failed popup's layout and title, overriding only getMessage to say that the
 * corrupted engine files could not be rewritten on disk.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

public class IntegrityCheckFixExtractFailedPopup extends IntegrityCheckFixFailedPopup {
	@Override
	protected String getMessage() {
		return "CodeMix was not able to automatically fix the corrupted engine files. This could be due to network issue or third party software preventing from writing files on disk.";
	}
}
