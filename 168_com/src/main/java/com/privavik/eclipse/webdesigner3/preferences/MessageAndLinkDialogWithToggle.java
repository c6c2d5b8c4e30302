package com.privavik.eclipse.webdesigner3.preferences;

import com.privavik.eclipse.core.PrivavikPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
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
 * A toggle message dialog with a hyperlink added below the message. Clicking the link runs
 * linkRunnable and closes the dialog, but only when a runnable is set.
 */
public class MessageAndLinkDialogWithToggle extends MessageDialogWithToggle {
	private String linkText;
	private Hyperlink link;
	/**
	 * Stays null unless a constructor or setLinkRunnable supplies one. While it is null, clicking
	 * the link does nothing.
	 */
	private Runnable linkRunnable = null;

	/*
	 * @see MessageDialogWithToggle#MessageDialogWithToggle(Shell,
	 *          String, String, String, int, String[], int, String, boolean)
	 */
	public MessageAndLinkDialogWithToggle(Shell theShell,
			String theTitle, String theMessage, String theLinkText,
			Runnable theLinkRunnable, String theToggleMessage,
			boolean theToggleState) {

		// Always an information dialog with a single OK button at index 0.
		super(theShell, theTitle, null, theMessage, MessageDialog.INFORMATION,
				new String[] { IDialogConstants.OK_LABEL },
				0, // OK is the default
				theToggleMessage, theToggleState);
		
		linkText = theLinkText;
		
		linkRunnable = theLinkRunnable;
	}

	/*
	 * @see MessageDialogWithToggle#MessageDialogWithToggle(Shell, String,
	 *          Image, String, int, String[], int, String, boolean)
	 */
	public MessageAndLinkDialogWithToggle(Shell theParentShell,
			String theDialogTitle, Image theDialogTitleImage,
			String theDialogMessage, int theDialogImageType,
			String[] theDialogButtonLabels, int theDefaultIndex,
			String theToggleMessage, boolean theToggleState) {

		super(theParentShell, theDialogTitle, theDialogTitleImage,
				theDialogMessage, theDialogImageType, theDialogButtonLabels,
				theDefaultIndex, theToggleMessage, theToggleState);

		// This constructor sets no runnable, so the link is inert unless the runnable is set
		// later.
		linkText = "";
	}

	/**
	 * Create an area with the link.
	 * 
	 * @param theParent
	 * @return the applied control
	 */
	protected Control createCustomArea(Composite theParent) {
			link = new Hyperlink(theParent, SWT.NONE);
			GridData data = new GridData(SWT.NONE);
			// The link spans two grid columns and is aligned to the start of its row.
			data.horizontalSpan = 2;
			data.horizontalAlignment = GridData.BEGINNING;
			link.setLayoutData(data);

			// A null link text is shown as an empty link.
			if (linkText != null) {
				link.setText(linkText);
			} else {
				link.setText("");
			}
			link.setUnderlined(true);
			link.setForeground(theParent.getDisplay().getSystemColor(
					SWT.COLOR_BLUE));
			link.addHyperlinkListener(new HyperlinkAdapter() {
				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
				 */
				public void linkActivated(HyperlinkEvent theE) {
					// run the link action
					if (linkRunnable != null) {
						// A failing runnable is logged and not rethrown, so the dialog still
						// closes.
						try {
							linkRunnable.run();
						} catch (Exception ex) {
							PrivavikPlugin.getLocalDefault().log(ex);
						}
						close();
					}
				}
			});

		// Returns the parent composite, not the link.
		return theParent;
	}

	/**
	 * Convenience method to open a simple error dialog.
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or null if none
	 * @param title
	 *            the dialog's title, or null if none
	 * @param message
	 *            the message
	 * @param theUrl
	 *            an URL
	 * @param theToggleMessage
	 *            message for the check box
	 * @param theToggleState
	 *            initial state of the check box (<code>true</code> or
	 *            <code>false</code>)
	 */
	public static void openError(Shell parent, String title, String message,
			String theUrl, String theToggleMessage, boolean theToggleState) {

		// The dialog is local and is not returned, so the final toggle state is lost to the
		// caller. No runnable is set, so the link does nothing when clicked.
		MessageAndLinkDialogWithToggle dialog =
			new MessageAndLinkDialogWithToggle(parent, title, null, // accept the default
				message, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, // default
																												// index
				theToggleState);

			dialog.setLinkText(theUrl);
			dialog.open();
	}

	/**
	 * Convenience method to open a simple information dialog.
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or null if none
	 * @param title
	 *            the dialog's title, or null if none
	 * @param message
	 *            the message
	 * @param theUrl
	 *            an URL
	 * @param theToggleMessage
	 *            message for the check box
	 * @param theToggleState
	 *            initial state of the check box (<code>true</code> or
	 *            <code>false</code>)
	 */
	public static void openInformation(Shell parent, String title, String message,
			String theUrl, String theToggleMessage, boolean theToggleState) {

		// As in openError: this dialog sets no runnable and does not return its toggle state.
		MessageAndLinkDialogWithToggle dialog =
			new MessageAndLinkDialogWithToggle(parent, title, null, // accept the default
				message, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, // default
																												// index
				theToggleState);

			dialog.setLinkText(theUrl);
			dialog.open();
	}

	/**
	 * Convenience method to open a simple warning dialog.
	 * 
	 * @param parent
	 *            the parent shell of the dialog, or null if none
	 * @param title
	 *            the dialog's title, or null if none
	 * @param message
	 *            the message
	 * @param theUrl
	 *            an URL
	 * @param theToggleMessage
	 *            message for the check box
	 * @param theToggleState
	 *            initial state of the check box (<code>true</code> or
	 *            <code>false</code>)
	 */
	public static void openWarning(Shell parent, String title, String message,
			String theUrl, String theToggleMessage, boolean theToggleState) {

		// As in openError: this dialog sets no runnable and does not return its toggle state.
		MessageAndLinkDialogWithToggle dialog =
			new MessageAndLinkDialogWithToggle(parent, title, null, // accept the default
				message, MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, // default
																												// index
				theToggleState);

			dialog.setLinkText(theUrl);
			dialog.open();
	}

	/**
	 * Opens a warning dialog with a link action whose toggle state is saved
	 * under the given key in the given preference store.
	 */
	public static void openWarning(Shell theParent,
			String theTitle, String theMessage, String theUrl,
			Runnable theLinkRunnable, String theToggleMessage,
			boolean theToggleState, IPreferenceStore store, String key) {
		
			// This is the only path that sets a link runnable.
			MessageAndLinkDialogWithToggle dialog =
				new MessageAndLinkDialogWithToggle(theParent, theTitle, null, // accept
					// the
					// default
					theMessage,
					MessageDialog.WARNING,
					new String[] { IDialogConstants.OK_LABEL }, 
					0, // OK is the default
					theToggleMessage,
					theToggleState);

					dialog.setLinkText(theUrl);
					dialog.setLinkRunnable(theLinkRunnable);
					// With both a store and a key set, the base dialog writes the toggle result to
					// the store under that key.
					dialog.setPrefStore(store);
					dialog.setPrefKey(key);
					dialog.open();
	}

	/**
	 * Private, so code outside this class can set a runnable only through the constructor or
	 * openWarning.
	 */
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
