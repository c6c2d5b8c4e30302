package com.privavik.eclipse.core.ui.preference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Question dialog with a link below the message that opens a preference page.
 */
public class PreferenceLinkDialog extends MessageDialog {

	private final String preferencePageId;
	private final boolean showLink;
	private String linkText = ""; //$NON-NLS-1$

	public PreferenceLinkDialog(Shell parentShell, String title, String message, int imageType,
			String[] buttonLabels, int defaultIndex, String preferencePageId, boolean showLink) {
		super(parentShell, title, null, message, imageType, buttonLabels, defaultIndex);
		this.preferencePageId = preferencePageId;
		this.showLink = showLink;
	}

	/**
	 * Buttons Yes (0), No (1) and Cancel (2); Yes is the default.
	 */
	public static PreferenceLinkDialog createYesNoCancelDialog(Shell parentShell, String title, String message,
			String preferencePageId, boolean showLink) {
		return new PreferenceLinkDialog(parentShell, title, message, QUESTION, new String[] {
				IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0,
				preferencePageId, showLink);
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText != null ? linkText : ""; //$NON-NLS-1$
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		if (!showLink || preferencePageId == null) {
			return null;
		}
		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>" + linkText + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferencesUtil.createPreferenceDialogOn(getShell(), preferencePageId, null, null).open();
			}
		});
		return link;
	}
}
