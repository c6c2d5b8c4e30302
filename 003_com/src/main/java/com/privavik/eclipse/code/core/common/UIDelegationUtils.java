/*
 * Routes dialog requests from core code to a user-interface implementation that this class never
 * references at compile time. Each public static wrapper fixes a DialogType, and sometimes the
 * sync flag, then reaches a matching method on the IUIDelegate returned by getDelegate. The plain
 * and text-area message paths run their text through format first, while the toggle and link
 * variants pass strings unchanged. getDelegate creates the delegate once from the UI bundle and
 * caches it. If loading fails it falls back to UIDelegateStub, which shows nothing and answers
 * true.
 */
package com.privavik.eclipse.code.core.common;

import com.privavik.eclipse.code.core.CodeCore;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class UIDelegationUtils {

	/**
	 * Passed through to the delegate unchanged. No wrapper here uses NONE or QUESTION_WITH_CANCEL;
	 * they reach the delegate only through the generic open methods.
	 */
	public enum DialogType {
		NONE, ERROR, INFORMATION, QUESTION, WARNING, CONFIRM, QUESTION_WITH_CANCEL
	}

	/**
	 * The answering wrappers fix sync to true, while the void wrappers let the caller choose. The
	 * result is whatever the delegate returns, which is always true under the stub.
	 */
	public static boolean openConfirm(String title, String message) {
		return open(DialogType.CONFIRM, true, title, message);
	}

	/**
	 * The delegate's boolean result is dropped here.
	 */
	public static void openError(boolean sync, String title, String message) {
		open(DialogType.ERROR, sync, title, message);
	}

	public static void openInformation(boolean sync, String title,
			String message) {
		open(DialogType.INFORMATION, sync, title, message);
	}

	public static boolean openQuestion(String title, String message) {
		return open(DialogType.QUESTION, true, title, message);
	}

	public static void openWarning(boolean sync, String title, String message) {
		open(DialogType.WARNING, sync, title, message);
	}

	/**
	 * The message goes through MessageFormat only when parameters are given; without parameters
	 * it is shown as is.
	 */
	public static boolean open(DialogType kind, boolean sync, String title,
			String message, Object... parameters) {
		// No wrapper above passes parameters, so their messages are shown literally. For example,
		// open(ERROR, true, "T", "File {0} missing", "a.txt") shows "File a.txt missing", but
		// without the trailing argument the braces appear as typed.
		return getDelegate().open(sync, kind, title,
				format(message, parameters));
	}

	public static boolean openTextAreaConfirm(String title, String message,
			String textArea) {
		return openTextAreaMessage(DialogType.CONFIRM, true, title, message,
				textArea);
	}

	public static void openTextAreaError(boolean sync, String title,
			String message, String textArea) {
		openTextAreaMessage(DialogType.ERROR, sync, title, message, textArea);

	}

	public static void openTextAreaInformation(boolean sync, String title,
			String message, String textArea) {
		openTextAreaMessage(DialogType.INFORMATION, sync, title, message,
				textArea);
	}

	public static boolean openTextAreaQuestion(String title, String message,
			String textArea) {
		return openTextAreaMessage(DialogType.QUESTION, true, title, message,
				textArea);
	}

	public static void openTextAreaWarning(boolean sync, String title,
			String message, String textArea) {
		openTextAreaMessage(DialogType.WARNING, sync, title, message, textArea);
	}

	/**
	 * When parameters are given, both message and textArea are formatted with them, so the
	 * MessageFormat quoting rules apply to each of them.
	 */
	public static boolean openTextAreaMessage(DialogType kind, boolean sync,
			String title, String message, String textArea,
			Object... parameters) {
		return getDelegate().openTextAreaMessage(sync, kind, title,
				format(message, parameters),
				format(textArea, parameters));
	}

	private static String format(String text, Object... parameters) {
		// A null array comes from an explicit (Object[]) null and an empty one from omitted
		// varargs. In both cases the text is returned untouched, so apostrophes and braces are not
		// interpreted.
		if (parameters == null || parameters.length == 0) {
			return text;
		}
		return MessageFormat.format(text, parameters);
	}

	/**
	 * Unlike the plain and text-area paths, the toggle variants never call format, so message and
	 * textArea reach the delegate exactly as given. bundleQualifier and storeKey are passed on for
	 * the delegate to use with the toggle.
	 */
	public static void openErrorTextAreaMessageWithToggle(boolean sync,
			String title, String message, String textArea,
			String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		openTextAreaMessageWithToggle(DialogType.ERROR, sync, title, message,
				textArea, theToggleMessage, theToggleState, bundleQualifier,
				storeKey);
	}

	public static void openInformationTextAreaMessageWithToggle(boolean sync,
			String title, String message, String textArea,
			String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		openTextAreaMessageWithToggle(DialogType.INFORMATION, sync, title,
				message, textArea, theToggleMessage, theToggleState,
				bundleQualifier, storeKey);
	}

	public static void openWarningTextAreaMessageWithToggle(boolean sync,
			String title, String message, String textArea,
			String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		openTextAreaMessageWithToggle(DialogType.WARNING, sync, title,
				message, textArea, theToggleMessage, theToggleState,
				bundleQualifier, storeKey);
	}

	public static void openTextAreaMessageWithToggle(DialogType kind,
			boolean sync, String title, String message, String textArea,
			String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		getDelegate().openTextAreaMessageWithToggle(sync, kind, title,
				message, textArea, theToggleMessage, theToggleState,
				bundleQualifier, storeKey);
	}

	/**
	 * These overloads omit the bundleQualifier and storeKey pair and return the delegate's
	 * Boolean. Under the stub that is always true, whatever the toggle state.
	 */
	public static Boolean openErrorTextAreaMessageWithToggle(boolean sync,
			String title, String message, String textArea,
			String theToggleMessage, boolean theToggleState) {
		return openTextAreaMessageWithToggle(DialogType.ERROR, sync, title,
				message, textArea, theToggleMessage, theToggleState);
	}

	public static Boolean openInformationTextAreaMessageWithToggle(
			boolean sync, String title, String message, String textArea,
			String theToggleMessage, boolean theToggleState) {
		return openTextAreaMessageWithToggle(DialogType.INFORMATION, sync,
				title, message, textArea, theToggleMessage, theToggleState);
	}

	public static Boolean openWarningTextAreaMessageWithToggle(boolean sync,
			String title, String message, String textArea,
			String theToggleMessage, boolean theToggleState) {
		return openTextAreaMessageWithToggle(DialogType.WARNING, sync, title,
				message, textArea, theToggleMessage, theToggleState);
	}

	public static Boolean openTextAreaMessageWithToggle(DialogType kind,
			boolean sync, String title, String message, String textArea,
			String theToggleMessage, boolean theToggleState) {
		return getDelegate().openTextAreaMessageWithToggle(sync, kind, title,
				message, textArea, theToggleMessage, theToggleState);
	}

	/**
	 * Has no sync parameter and no DialogType. The IStatus is handed to the delegate as is.
	 */
	public static boolean openYesNoErrorDialog(String title, String message,
			IStatus status) {
		return getDelegate().openYesNoErrorDialog(title, message, status);
	}

	/**
	 * Wraps the delegate call with DialogType.ERROR fixed. link and url are forwarded without
	 * formatting.
	 */
	public static void openErrorMessageAndLinkDialogWithToggle(boolean sync,
			String theTitle, String theMessage, String link, String url,
			String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		getDelegate().openMessageAndLinkDialogWithToggle(sync, theTitle,
				theMessage, DialogType.ERROR, link, url, theToggleMessage,
				theToggleState, bundleQualifier, storeKey);
	}

	public static void openWarningMessageAndLinkDialogWithToggle(boolean sync,
			String theTitle, String theMessage, String link, String url,
			String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		getDelegate().openMessageAndLinkDialogWithToggle(sync, theTitle,
				theMessage, DialogType.WARNING, link, url, theToggleMessage,
				theToggleState, bundleQualifier, storeKey);
	}

	/**
	 * Reaches the delegate through the generic static method rather than calling getDelegate
	 * directly; the delegate receives the same arguments either way.
	 */
	public static void openInformationMessageAndLinkDialogWithToggle(
			boolean sync, String theTitle, String theMessage, String link,
			String url, String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		openMessageAndLinkDialogWithToggle(sync, theTitle, theMessage,
				DialogType.INFORMATION, link, url, theToggleMessage,
				theToggleState, bundleQualifier, storeKey);
	}

	public static void openMessageAndLinkDialogWithToggle(boolean sync,
			String theTitle, String theMessage, DialogType dialogType,
			String link, String url, String theToggleMessage,
			boolean theToggleState, String bundleQualifier, String storeKey) {
		getDelegate().openMessageAndLinkDialogWithToggle(sync, theTitle,
				theMessage, dialogType, link, url, theToggleMessage,
				theToggleState, bundleQualifier, storeKey);
	}

	/**
	 * These text-area link variants take no text-area string of their own. Only title, message,
	 * link, url and the toggle values reach the delegate.
	 */
	public static void openErrorTextAreaMessageAndLinkDialogWithToggle(
			boolean sync, String theTitle, String theMessage, String link,
			String url, String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		getDelegate().openTextAreaMessageAndLinkDialogWithToggle(sync,
				theTitle, theMessage, DialogType.ERROR, link, url,
				theToggleMessage, theToggleState, bundleQualifier, storeKey);
	}

	public static void openWarningTextAreaMessageAndLinkDialogWithToggle(
			boolean sync, String theTitle, String theMessage, String link,
			String url, String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		getDelegate().openTextAreaMessageAndLinkDialogWithToggle(sync,
				theTitle, theMessage, DialogType.WARNING, link, url,
				theToggleMessage, theToggleState, bundleQualifier, storeKey);
	}

	public static void openInformationTextAreaMessageAndLinkDialogWithToggle(
			boolean sync, String theTitle, String theMessage, String link,
			String url, String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		openTextAreaMessageAndLinkDialogWithToggle(sync, theTitle,
				theMessage, DialogType.INFORMATION, link, url, theToggleMessage,
				theToggleState, bundleQualifier, storeKey);
	}

	public static void openTextAreaMessageAndLinkDialogWithToggle(
			boolean sync, String theTitle, String theMessage,
			DialogType dialogType, String link, String url,
			String theToggleMessage, boolean theToggleState,
			String bundleQualifier, String storeKey) {
		getDelegate().openTextAreaMessageAndLinkDialogWithToggle(sync,
				theTitle, theMessage, dialogType, link, url, theToggleMessage,
				theToggleState, bundleQualifier, storeKey);
	}

	/**
	 * With the stub delegate this yields a ReplaceSettingsStub, whose replace answers true for any
	 * file.
	 */
	public static IReplaceSettings createReplaceSettings(String title,
			String message) {
		return getDelegate().createReplaceSettings(title, message);
	}

	// Dialog functions end

	private static IUIDelegate delegate;

	/**
	 * Loads the implementation through the UI bundle's class loader by name, so the result depends
	 * on that bundle being installed. Platform.getBundle returns null when the bundle is absent;
	 * the resulting exception, or a failed load or cast, is caught, logged and replaced by the
	 * stub. The outcome is cached, so after a fallback the UI bundle is not tried again.
	 */
	public static IUIDelegate getDelegate() {
		if (delegate == null) {
			try {
				Bundle uiCommons = Platform.getBundle("com.privavik.eclipse.code.ui");
				delegate = (IUIDelegate) uiCommons.loadClass(
						"com.privavik.eclipse.code.ui.common.UIDelegate")
						.newInstance();
			} catch (Exception e) {
				CodeCore.getDefault().log(e);
				// With the stub every confirm or question call answers true, so callers proceed as
				// if the user agreed. Void dialogs simply do nothing.
				delegate = new UIDelegateStub();
			}
		}
		return delegate;
	}

	/**
	 * All methods except openYesNoErrorDialog and createReplaceSettings take a sync flag chosen by
	 * the static wrappers. Implementations receive text already formatted where the wrapper
	 * formats it.
	 */
	public interface IUIDelegate {
		public boolean open(boolean sync, DialogType kind, String title,
				String message);

		public boolean openTextAreaMessage(boolean sync, DialogType kind,
				String title, String message, String textArea);

		public void openTextAreaMessageWithToggle(boolean sync,
				DialogType kind, String title, String message, String textArea,
				String theToggleMessage, boolean theToggleState,
				String bundleQualifier, String storeKey);

		public Boolean openTextAreaMessageWithToggle(boolean sync,
				DialogType kind, String title, String message, String textArea,
				String theToggleMessage, boolean theToggleState);

		public boolean openYesNoErrorDialog(String title, String message,
				IStatus status);

		public void openMessageAndLinkDialogWithToggle(boolean sync,
				String theTitle, String theMessage, DialogType dialogType,
				String link, String url, String theToggleMessage,
				boolean theToggleState, String bundleQualifier, String storeKey);

		public void openTextAreaMessageAndLinkDialogWithToggle(boolean sync,
				String theTitle, String theMessage, DialogType dialogType,
				String link, String url, String theToggleMessage,
				boolean theToggleState, String bundleQualifier, String storeKey);

		public IReplaceSettings createReplaceSettings(String title,
				String message);
	}

	/**
	 * Lets a dialog-backed object decide per file whether to replace it; the meaning of the
	 * boolean is up to the implementation.
	 */
	public interface IReplaceSettings {
		boolean replace(IFile target);
	}

	/**
	 * Every boolean or Boolean method returns true and every void method is empty. It is protected
	 * so subclasses in this package hierarchy can build on it.
	 */
	protected static class UIDelegateStub implements IUIDelegate {

		public boolean open(boolean sync, DialogType kind, String title,
				String message) {
			return true;
		}

		public boolean openTextAreaMessage(boolean sync, DialogType kind,
				String title, String message, String textArea) {
			return true;
		}

		public void openTextAreaMessageWithToggle(boolean sync,
				DialogType kind, String title, String message, String textArea,
				String theToggleMessage, boolean theToggleState,
				String bundleQualifier, String storeKey) {
		}

		public Boolean openTextAreaMessageWithToggle(boolean sync,
				DialogType kind, String title, String message, String textArea,
				String theToggleMessage, boolean theToggleState) {
			return true;
		}

		public boolean openYesNoErrorDialog(String title, String message,
				IStatus status) {
			return true;
		}

		public void openMessageAndLinkDialogWithToggle(boolean sync,
				String theTitle, String theMessage, DialogType dialogType,
				String link, String url, String theToggleMessage,
				boolean theToggleState, String bundleQualifier, String storeKey) {
		}

		public void openTextAreaMessageAndLinkDialogWithToggle(boolean sync,
				String theTitle, String theMessage, DialogType dialogType,
				String link, String url, String theToggleMessage,
				boolean theToggleState, String bundleQualifier, String storeKey) {
		}

		public IReplaceSettings createReplaceSettings(String title,
				String message) {
			return new ReplaceSettingsStub();
		}
	}

	/**
	 * Returns true for any target, including null, since the argument is never read.
	 */
	protected static class ReplaceSettingsStub implements IReplaceSettings {
		public boolean replace(IFile target) {
			return true;
		}
	};
}
