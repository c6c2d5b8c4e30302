/*
 * Message dialog with a resizable shell that adds a bordered, read-only, scrollable text area
 * below the message, for long text such as details. The static open method builds the dialog with
 * one OK button and sets the text. It then opens the dialog and reports whether the first button
 * was pressed. The text must be set before open, because createCustomArea reads it while the
 * dialog builds its contents.
 */
package com.privavik.eclipse.code.ui.common;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Message dialog with an additional read-only text area.
 */
public class TextAreaMessageDialog extends MessageDialog {
	private Text textAreaControl;
	/**
	 * Content for the text area; null is shown as an empty area.
	 */
	private String textArea;

	public TextAreaMessageDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
	}

	public static boolean open(int kind, Shell parent, String title,
			String message, String textArea, int style) {

		TextAreaMessageDialog dialog = new TextAreaMessageDialog(parent, title,
				null, // accept the default window icon
				message, ERROR, new String[] { IDialogConstants.OK_LABEL },
				0);
		// RESIZE lets the text area grow; the caller's style may add SHEET, which lets the dialog
		// attach to its parent where the platform supports sheets.
		dialog.setShellStyle(dialog.getShellStyle() | SWT.RESIZE | (style & SWT.SHEET));
		dialog.setTextArea(textArea);
		int result = dialog.open();
		// A result of 0 is the index of the only button, OK; closing the dialog by other means
		// yields a different value and therefore false.
		return result == 0;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		super.createCustomArea(parent);
		textAreaControl = new Text(parent, SWT.BORDER | SWT.MULTI
				| SWT.READ_ONLY | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Spanning two columns places the text area under both the image and the message columns
		// of the dialog layout.
		gridData.horizontalSpan = 2;
		// A fixed 150-pixel preferred height gives the area a starting size, and FILL_BOTH with
		// the resizable shell lets it grow.
		gridData.heightHint = 150;
		textAreaControl.setLayoutData(gridData);
		textAreaControl.setText(textArea == null ? "" : textArea);
		return textAreaControl;
	}

	public String getTextArea() {
		return textArea;
	}

	public void setTextArea(String textArea) {
		// Has no effect on a dialog that is already open, because the control reads this value
		// only when it is created.
		this.textArea = textArea;
	}
}
