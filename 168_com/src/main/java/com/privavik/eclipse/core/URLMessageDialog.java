/*
 * A message dialog with only an OK button that shows a bordered, read-only text field holding the
 * URL below the message, so the user can select and copy it.
 */
package com.privavik.eclipse.core;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class URLMessageDialog extends MessageDialog {
	
	private String url;

	public URLMessageDialog(Shell shell, String title, String message, int type, String url) {
		// No image is passed, and the single OK label is made the default button by index 0.
		super(shell, title, null, message, type, 
				new String[] { IDialogConstants.OK_LABEL },
				0);
		this.url = url;
	}

	protected Control createCustomArea(Composite parent) {
		super.createCustomArea(parent);
		Text urlText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);  
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		urlText.setLayoutData(gd);
		urlText.setBackground(parent.getBackground());
		// SWT rejects a null string here, so the url given to the constructor must not be null.
		urlText.setText(this.url);		
		return parent;
	}
	
}
