package com.privavik.javascript.debug;

import com.privavik.eclipse.core.PrivavikPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * A message dialog with a hyperlink under the message. Clicking the link runs the link runnable
 * and then closes the dialog, but only if a runnable has been set.
 */
public class MessageAndLinkDialog extends MessageDialog {

	private String linkText;
	private Hyperlink link;
	/**
	 * While this is null, clicking the link does nothing and the dialog stays open.
	 */
	private Runnable linkRunnable = null;
	
	/**
	 * Creates and return a new message dialog. You may use the various openXXX
	 * convenience methods rather than using this constructor directly.
	 * 
	 * @param theParentShell
	 *            the parent shell
	 * @param theDialogTitle
	 *            the dialog's title, or <code>null</code> if none
	 * @param theDialogTitleImage
	 *            the dialog's title image, or <code>null</code> if none
	 * @param theDialogMessage
	 *            the message
	 * @param theDialogImageType
	 *            one of the following values:
	 *            <ul>
	 *            <li><code>MessageDialog.NONE</code> for a dialog with no
	 *            image</li>
	 *            <li><code>MessageDialog.ERROR</code> for a dialog with an
	 *            error image</li>
	 *            <li><code>MessageDialog.INFORMATION</code> for a dialog with
	 *            an information image</li>
	 *            <li><code>MessageDialog.QUESTION </code> for a dialog with a
	 *            question image</li>
	 *            <li><code>MessageDialog.WARNING</code> for a dialog with a
	 *            warning image</li>
	 *            </ul>
	 * @param theDialogButtonLabels
	 *            an array of labels for the buttons in the button bar
	 * @param theDefaultIndex
	 *            the index in the button label array of the default button
	 */
	public MessageAndLinkDialog(Shell theParentShell, String theDialogTitle,
			Image theDialogTitleImage, String theDialogMessage, int theDialogImageType,
			String[] theDialogButtonLabels, int theDefaultIndex) {
		super(theParentShell, theDialogTitle, theDialogTitleImage, theDialogMessage, theDialogImageType, theDialogButtonLabels, theDefaultIndex);

		// Without a link text, createCustomArea still adds the link, but with empty text.
		linkText = "";
	}

	protected Control createCustomArea(Composite theParent) {

		link = new Hyperlink(theParent, SWT.NONE);
		GridData data = new GridData(SWT.NONE);
		// MessageDialog lays out its dialog area as an image column and a message column, so a
		// span of 2 puts the link across the full width below both.
		data.horizontalSpan = 2;
		data.horizontalAlignment = SWT.BEGINNING;
		link.setLayoutData(data);
		// A null text from setLinkText or the five-argument constructor is shown as an empty link.
		link.setText(linkText == null ? "" : linkText);
		link.setUnderlined(true);
		link.setForeground(theParent.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		link.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent theE) {
				if (linkRunnable != null) {
					try {
						linkRunnable.run();
					} catch (Exception ex) {
						PrivavikPlugin.getLocalDefault().log(ex);
					}
					close();
				}
			}
		});

		// The parent is returned rather than the link, so the custom area control is the whole
		// dialog area composite.
		return theParent;
	}

	// utility methods to facilitate code reuse

	public static void openError(Shell parent, String title, String message,
			String theUrl) {
		MessageAndLinkDialog dialog = new MessageAndLinkDialog(parent, title,
				null, // accept the default window icon
				message, MessageDialog.ERROR, new String[] {
					IDialogConstants.OK_LABEL
				}, 0); 
		// These openXXX variants set no runnable, so the link only shows the text and clicking it
		// does nothing.
		dialog.setLinkText(theUrl);
		dialog.open();
	}

	public static void openInformation(Shell parent, String title,
			String message, String theUrl) {
		MessageAndLinkDialog dialog = new MessageAndLinkDialog(parent, title, null, // accept
				// the
				// default
				// window
				// icon
				message, MessageDialog.INFORMATION, new String[] {
					IDialogConstants.OK_LABEL
				}, 0); // ok is the default
		dialog.setLinkText(theUrl);
		dialog.open();
	}

	public static void openWarning(Shell parent, String title, String message,
			String theUrl) {
		MessageAndLinkDialog dialog = new MessageAndLinkDialog(parent, title, null, // accept
				// the
				// default
				// window
				// icon
				message, MessageDialog.WARNING, new String[] {
					IDialogConstants.OK_LABEL
				}, 0); // ok is the default
		dialog.setLinkText(theUrl);
		dialog.open();
	}
	
	public MessageAndLinkDialog(Shell theParent, String theTitle, String theMessage, String theLinkText, Runnable theLinkRunnable) {
		super(theParent, theTitle, null, // accept the default window icon
				theMessage, MessageDialog.INFORMATION, new String[] {
					IDialogConstants.OK_LABEL
				}, 0); // ok is the default
		this.linkText = theLinkText;
		this.linkRunnable = theLinkRunnable;
	}


	public static void openWarning(Shell theParent, String theTitle, String theMessage, String theUrl, Runnable theLinkRunnable) {
		MessageAndLinkDialog dialog = new MessageAndLinkDialog(theParent, theTitle,
				null, // accept the default window icon
				theMessage, MessageDialog.WARNING, new String[] {
					IDialogConstants.OK_LABEL
				}, 0); // ok is the default
		dialog.setLinkText(theUrl);
		// The setter is private, so this method and the five-argument constructor are the only
		// ways to attach a runnable.
		dialog.setLinkRunnable(theLinkRunnable);
		dialog.open();
	}
	
	
	private void setLinkRunnable(Runnable theLinkRunnable) {
		this.linkRunnable = theLinkRunnable;
		
	}

	public void setLinkText(String theLinkText) {
		this.linkText = theLinkText;
	}

	public String getLinkText() {
		return this.linkText;
	}
	
}
