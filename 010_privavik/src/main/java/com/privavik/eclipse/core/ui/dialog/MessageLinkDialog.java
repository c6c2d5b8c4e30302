package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog whose message may hold links (<a href="...">text</a>); a click on one is handed to the listener, whose
 * event carries the link's href as its text.
 */
public class MessageLinkDialog extends MessageDialog {

	public interface IMessageLinkDialogListener {
		void linkSelected(SelectionEvent e);
	}

	private final IMessageLinkDialogListener listener;

	public MessageLinkDialog(Shell parentShell, String title, String message, int kind,
			IMessageLinkDialogListener listener) {
		super(parentShell, title, null, message, kind, new String[] { IDialogConstants.OK_LABEL }, 0);
		this.listener = listener;
	}

	/** Opens an error dialog with the linked message and waits until it is closed. */
	public static void openError(Shell parent, String title, String message, IMessageLinkDialogListener listener) {
		new MessageLinkDialog(parent, title, message, ERROR, listener).open();
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		if (image != null) {
			imageLabel = new Label(composite, SWT.NULL);
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
		}
		if (message != null) {
			Link link = new Link(composite, getMessageLabelStyle());
			link.setText(message);
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (listener != null) {
						listener.linkSelected(e);
					}
				}
			});
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
					.hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT)
					.applyTo(link);
		}
		return composite;
	}
}
