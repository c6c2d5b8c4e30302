package com.privavik.eclipse.core.ui.preference;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * A message dialog with a line of text that links to a property page of a project: the text
 * before the link, the link, the text after it. Following the link closes the dialog and opens the
 * project's properties at that page.
 */
public class PropertiesLinkDialog extends MessageDialogWithToggle {

	private final boolean withToggle;
	private final String propertyPageId;
	private final IProject project;
	private String preLinkText = ""; //$NON-NLS-1$
	private String linkText = ""; //$NON-NLS-1$
	private String postLinkText = ""; //$NON-NLS-1$

	/**
	 * The arguments of MessageDialogWithToggle (no toggle when toggleMessage is null), then the
	 * property page and the project it opens on.
	 */
	public PropertiesLinkDialog(Shell parentShell, String dialogTitle, Image image, String message,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, String toggleMessage,
			boolean toggleState, String propertyPageId, IProject project) {
		super(parentShell, dialogTitle, image, message, dialogImageType, dialogButtonLabels, defaultIndex,
				toggleMessage, toggleState);
		this.withToggle = toggleMessage != null;
		this.propertyPageId = propertyPageId;
		this.project = project;
	}

	public void setPreLinkText(String text) {
		preLinkText = text != null ? text : ""; //$NON-NLS-1$
	}

	public void setLinkText(String text) {
		linkText = text != null ? text : ""; //$NON-NLS-1$
	}

	public void setPostLinkText(String text) {
		postLinkText = text != null ? text : ""; //$NON-NLS-1$
	}

	/** The link's text: the link part in an anchor unless the caller already gave one. */
	public String getLinkLine() {
		String link = linkText.contains("<a>") ? linkText : "<a>" + linkText + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return preLinkText + link + postLinkText;
	}

	protected Control createCustomArea(Composite parent) {
		Link link = new Link(parent, SWT.WRAP);
		link.setText(getLinkLine());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		link.setLayoutData(data);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				openPropertyPage();
			}
		});
		return link;
	}

	/** Without a toggle message the dialog shows no toggle. */
	protected Button createToggleButton(Composite parent) {
		Button button = super.createToggleButton(parent);
		if (!withToggle) {
			button.setVisible(false);
			((GridData) button.getLayoutData()).exclude = true;
		}
		return button;
	}

	/** Closes this dialog and opens the project's properties at the page. */
	protected void openPropertyPage() {
		Shell shell = getParentShell();
		close();
		PreferencesUtil.createPropertyDialogOn(shell, project, propertyPageId, new String[] { propertyPageId }, null)
				.open();
	}
}
