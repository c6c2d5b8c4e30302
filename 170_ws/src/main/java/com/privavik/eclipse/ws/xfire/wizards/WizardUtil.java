/*
 * Splits a combined SOAP style/use string into separate style and use values, and builds the
 * servlet scope combo field used by wizard pages. The parsing methods return null for null, empty
 * or unrecognised input.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.Messages;

import org.eclipse.swt.widgets.Composite;

public class WizardUtil {

	/**
	 * Matches by prefix in a fixed order, so "wrapped" is tested before "document". For example,
	 * "document/literal" yields "document" and "rpcfoo" yields "rpc".
	 */
	public static String getSoapStyleParameter(String theCombinedUseStyleString) {
		if (Util.isNullOrEmpty(theCombinedUseStyleString)) {
			return null;
		} else if (theCombinedUseStyleString.startsWith("wrapped")) {
			return "wrapped";
		} else if (theCombinedUseStyleString.startsWith("document")) {
			return "document";
		} else if (theCombinedUseStyleString.startsWith("rpc")) {
			return "rpc";
		} else if (theCombinedUseStyleString.startsWith("message")) {
			return "message";
		} else {
			return null;
		}
	}

	/**
	 * indexOf must be greater than 0, so a use word at position 0 is not matched: "rpc/encoded"
	 * gives "encoded", but "literal" alone gives null. "literal" is tested first, so a string
	 * containing both words returns "literal".
	 */
	public static String getSoapUseParameter(String theCombinedUseStyleString) {
		if (Util.isNullOrEmpty(theCombinedUseStyleString)) {
			return null;
		} else if (theCombinedUseStyleString.indexOf("literal") > 0) {
			return "literal";
		} else if (theCombinedUseStyleString.indexOf("encoded") > 0) {
			return "encoded";
		} else {
			return null;
		}
	}

	/**
	 * Checks the end of the string, not the start; for example, "document/literal/wrapped" is
	 * true.
	 */
	public boolean isSoapWrappedParameter(String theCombinedUseStyleString) {
		if (Util.isNullOrEmpty(theCombinedUseStyleString) == false && theCombinedUseStyleString.endsWith("wrapped")) {
			return true;
		} else {
			return false;
		}
	}

	public static ComboDialogField getServletScopeDF(Composite parent,
			IDialogFieldListener listener) {
		// Index 0 makes "application" the initial selection.
		return DialogFieldUtil.createCombo(
				parent,
				listener,
				Messages.WizardUtil_label_servlet_scope,
				new String[] { "application", "session", "request" },
				0, true);
	}
}
