/*
 * Asks whether each file may be overwritten, through a five-button confirmation dialog that is
 * always shown on the display thread. A call from any other thread re-enters replace inside
 * syncExec and copies the answer back through the result and cancel fields. After "yes to all" or
 * "no to all", the choice is stored in replaceSettings, and later calls return it without asking
 * again. Cancel, or closing the dialog, throws OperationCanceledException to the caller.
 */
package com.privavik.eclipse.code.ui.common;

import com.privavik.eclipse.code.core.common.UIDelegationUtils;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Prompts whether a file should be replaced, remembering "yes to all" and
 * "no to all" answers.
 */
public class ReplaceSettings implements UIDelegationUtils.IReplaceSettings {
	private String title;
	private String message;
	/**
	 * Remembered answer: 0 means ask each time, 1 means replace all, 2 means skip all.
	 */
	private int replaceSettings;
	private boolean result;
	private boolean cancel;

	public ReplaceSettings(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public boolean replace(final IFile file) {
		Shell shell = PlatformUIUtil.getActiveShell();
		// Off the UI thread, the same method runs again on the display thread, which then takes
		// the dialog branch below.
		if (!Thread.currentThread().equals(shell.getDisplay().getThread())) {
			// Reset before each hop so that a cancellation from an earlier call is not thrown
			// again.
			cancel = false;
			shell.getDisplay().syncExec(new Runnable() {

				public void run() {
					try {
						result = replace(file);
					} catch (OperationCanceledException ex) {
						// The exception cannot cross syncExec, so it is recorded here and thrown
						// again on the calling thread.
						cancel = true;
					}
				}
			});
			if (cancel) {
				throw new OperationCanceledException("Operation cancelled");
			}
			return result;
		}
		if (replaceSettings == 0) {
			// The message is a MessageFormat pattern: {0} receives the project-relative path, such
			// as src/A.java, and {1} receives the project name.
			MessageDialog dialog = new MessageDialog(
					PlatformUIUtil.getActiveShell(),
					title,
					null, // accept the default window icon
					MessageFormat.format(message, file.getProjectRelativePath().toString(), file.getProject().getName()),
					MessageDialog.CONFIRM, new String[] { IDialogConstants.YES_LABEL,
							IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL,
							IDialogConstants.NO_TO_ALL_LABEL,
							IDialogConstants.CANCEL_LABEL }, 0);
			int result = dialog.open();
			switch (result) {
			case 0: // yes
				return true;
			case 1: // yes to all
				replaceSettings = 1;
				break;
			case 2:
				return false;
			case 3: // no to all
				replaceSettings = 2;
				break;
			// Index 4 (Cancel), or any other value such as a dialog closed without a button,
			// cancels the whole operation.
			default:
				throw new OperationCanceledException("Operation cancelled");
			}
		}
		// Only the stored answers 1 or 2 reach this line, because the single-file answers return
		// earlier.
		if (replaceSettings < 2) {
			return true;
		} else {
			return false;
		}
	}
}
