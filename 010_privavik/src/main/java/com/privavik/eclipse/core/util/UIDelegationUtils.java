package com.privavik.eclipse.core.util;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Static front for dialogs, usable from non-UI code. The dialogs are shown by an IUIDelegate,
 * com.privavik.eclipse.core.ui.util.UIDelegate, loaded by name; without it (headless) a delegate
 * that shows nothing and accepts every question is used.
 */
public class UIDelegationUtils {

	/**
	 * Dialog kind; the order is that of MessageDialog's kind constants (NONE=0 .. QUESTION_WITH_CANCEL=6).
	 */
	public enum DialogType {
		NONE, ERROR, INFORMATION, QUESTION, WARNING, CONFIRM, QUESTION_WITH_CANCEL
	}

	static final String DELEGATE_CLASS = "com.privavik.eclipse.core.ui.util.UIDelegate"; //$NON-NLS-1$

	private static IUIDelegate delegate;

	public static void openError(boolean sync, String title, String message) {
		open(DialogType.ERROR, sync, title, message);
	}

	public static void openInformation(boolean sync, String title, String message) {
		open(DialogType.INFORMATION, sync, title, message);
	}

	public static void openWarning(boolean sync, String title, String message) {
		open(DialogType.WARNING, sync, title, message);
	}

	/**
	 * The message is formatted with the parameters (MessageFormat); without parameters it is shown as is.
	 */
	public static boolean open(DialogType kind, boolean sync, String title, String message, Object... parameters) {
		return getDelegate().open(sync, kind, title,
				parameters == null || parameters.length == 0 ? message : MessageFormat.format(message, parameters));
	}

	/**
	 * Returns the toggle state the user left, or null when the dialog gave no answer.
	 */
	public static Boolean openErrorTextAreaMessageWithToggle(boolean sync, String title, String message,
			String textArea, String theToggleMessage, boolean theToggleState) {
		return getDelegate().openTextAreaMessageWithToggle(sync, DialogType.ERROR, title, message, textArea,
				theToggleMessage, theToggleState);
	}

	public static boolean openYesNoErrorDialog(String title, String message, IStatus status) {
		return getDelegate().openYesNoErrorDialog(title, message, status);
	}

	public static void openWarningMessageAndLinkDialogWithToggle(boolean sync, String theTitle, String theMessage,
			String link, String url, String theToggleMessage, boolean theToggleState, String bundleQualifier,
			String storeKey) {
		getDelegate().openMessageAndLinkDialogWithToggle(sync, theTitle, theMessage, DialogType.WARNING, link, url,
				theToggleMessage, theToggleState, bundleQualifier, storeKey);
	}

	public static IReplaceSettings createReplaceSettings(String title, String message) {
		return getDelegate().createReplaceSettings(title, message);
	}

	/**
	 * Loaded once; a load failure is logged and the headless delegate is kept.
	 */
	public static synchronized IUIDelegate getDelegate() {
		if (delegate == null) {
			try {
				delegate = (IUIDelegate) Class.forName(DELEGATE_CLASS).getDeclaredConstructor().newInstance();
			} catch (Exception | LinkageError e) {
				ILog.of(UIDelegationUtils.class).log(Status.warning("Dialogs are not shown: " + e, e)); //$NON-NLS-1$
				delegate = new HeadlessDelegate();
			}
		}
		return delegate;
	}

	/**
	 * Shows the dialogs. Every method takes formatted strings.
	 */
	public interface IUIDelegate {
		boolean open(boolean sync, DialogType kind, String title, String message);

		boolean openTextAreaMessage(boolean sync, DialogType kind, String title, String message, String textArea);

		void openTextAreaMessageWithToggle(boolean sync, DialogType kind, String title, String message,
				String textArea, String theToggleMessage, boolean theToggleState, String bundleQualifier,
				String storeKey);

		Boolean openTextAreaMessageWithToggle(boolean sync, DialogType kind, String title, String message,
				String textArea, String theToggleMessage, boolean theToggleState);

		boolean openYesNoErrorDialog(String title, String message, IStatus status);

		void openMessageAndLinkDialogWithToggle(boolean sync, String theTitle, String theMessage,
				DialogType dialogType, String link, String url, String theToggleMessage, boolean theToggleState,
				String bundleQualifier, String storeKey);

		void openTextAreaMessageAndLinkDialogWithToggle(boolean sync, String theTitle, String theMessage,
				DialogType dialogType, String link, String url, String theToggleMessage, boolean theToggleState,
				String bundleQualifier, String storeKey);

		IReplaceSettings createReplaceSettings(String title, String message);
	}

	/**
	 * Decides per file whether an existing target is replaced.
	 */
	public interface IReplaceSettings {
		boolean replace(IFile target);
	}

	/**
	 * Used where no UI is available: no dialog is shown, questions count as accepted, files are
	 * replaced.
	 */
	static class HeadlessDelegate implements IUIDelegate {
		public boolean open(boolean sync, DialogType kind, String title, String message) {
			return true;
		}

		public boolean openTextAreaMessage(boolean sync, DialogType kind, String title, String message,
				String textArea) {
			return true;
		}

		public void openTextAreaMessageWithToggle(boolean sync, DialogType kind, String title, String message,
				String textArea, String theToggleMessage, boolean theToggleState, String bundleQualifier,
				String storeKey) {
		}

		public Boolean openTextAreaMessageWithToggle(boolean sync, DialogType kind, String title, String message,
				String textArea, String theToggleMessage, boolean theToggleState) {
			return theToggleState;
		}

		public boolean openYesNoErrorDialog(String title, String message, IStatus status) {
			return true;
		}

		public void openMessageAndLinkDialogWithToggle(boolean sync, String theTitle, String theMessage,
				DialogType dialogType, String link, String url, String theToggleMessage, boolean theToggleState,
				String bundleQualifier, String storeKey) {
		}

		public void openTextAreaMessageAndLinkDialogWithToggle(boolean sync, String theTitle, String theMessage,
				DialogType dialogType, String link, String url, String theToggleMessage, boolean theToggleState,
				String bundleQualifier, String storeKey) {
		}

		public IReplaceSettings createReplaceSettings(String title, String message) {
			return target -> true;
		}
	}
}
