/*
 * Shows a string in a read-only, scrollable text area inside a JFace dialog with a single OK
 * button, titled by the given window title when one is supplied.
 */
package com.privavik.eclipse.core.ui.dialog;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SimpleTextViewerDialog extends Dialog {
	
	private String winTitle;
	private String text;
	private StyledText textWidget;

	public SimpleTextViewerDialog(Shell parentShell, String theTextString, String theWinTitle) {
		super(parentShell);
		
		this.winTitle = theWinTitle;
		this.text = theTextString;
		
		// This replaces the default dialog shell style, and the style given here includes no
		// modality flag.
		setShellStyle(SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.BORDER | SWT.TITLE );
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		if (!Util.isNullOrEmpty(this.winTitle)) {
			getShell().setText(this.winTitle);	
		}
	
		textWidget = new StyledText(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL );
		textWidget.setEditable(false);
		// A null caret hides the insertion cursor, which suits the read-only widget.
		textWidget.setCaret(null);
		textWidget.setSize(400,400);
		
		// The layout overrides the size set above; these hints give the 400 by 400 preferred size.
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 400;
		gd.widthHint = 400;
		
		textWidget.setLayoutData(gd);
		
		// StyledText rejects null, so the text passed to the constructor must not be null.
		textWidget.setText(text);		
		
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// only an OK button
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		
	}	

}
