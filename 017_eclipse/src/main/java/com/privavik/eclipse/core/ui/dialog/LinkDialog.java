package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog whose message may hold a link (text between &lt;a&gt; and &lt;/a&gt;). A click on
 * the link runs the given runnable.
 */
public class LinkDialog extends MessageDialog {

	private final Runnable linkRunnable;

	public LinkDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex, Runnable linkRunnable) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
		this.linkRunnable = linkRunnable;
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		if (image != null) {
			imageLabel = new org.eclipse.swt.widgets.Label(composite, SWT.NULL);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridData imageData = new GridData(SWT.CENTER, SWT.BEGINNING, false, false);
			imageLabel.setLayoutData(imageData);
		}
		if (message != null) {
			Link link = new Link(composite, getMessageLabelStyle());
			link.setText(message);
			GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			data.widthHint = convertHorizontalDLUsToPixels(300);
			link.setLayoutData(data);
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (linkRunnable != null) {
						linkRunnable.run();
					}
				}
			});
		}
		return composite;
	}
}
