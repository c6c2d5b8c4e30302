/*
 * Shows a message dialog with a toggle checkbox whose custom area adds a wrapping SWT Link below
 * the message. The static open helpers build the dialog with a single OK button at default index
 * 0. They set the link text and, in some variants, a link runnable plus a preference store and
 * key, then open it. Clicking the link runs the runnable, logs anything it throws, and closes the
 * dialog when linkClosesDialog is true; with no runnable a click does nothing. The link text is
 * read while the custom area is built, so it must be set before open(), while the runnable and
 * close flag are read only at click time.
 */
package com.privavik.eclipse.code.ui.common;

import com.privavik.eclipse.code.ui.CodeUI;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog class extends MessageDialogWithToggle, adding a link to the message block.
 */
public class MessageAndLinkDialogWithToggle  extends MessageDialogWithToggle {

	private String linkText;
	private Link link;
	/**
	 * Null leaves the link inert when clicked.
	 */
	private Runnable linkRunnable = null;
	/**
	 * True by default, so a click that runs a runnable also closes the dialog.
	 */
	private boolean linkClosesDialog = true;
	
	/**
	 * Here theUrl becomes the link text; the dialog is always INFORMATION with only OK, default
	 * index 0 and no title image.
	 */
	public MessageAndLinkDialogWithToggle(Shell theShell, String theTitle, String theMessage, String theUrl, Runnable theLinkRunnable, 
			String theToggleMessage, boolean theToggleState)
	{
		super(theShell, theTitle, null, theMessage, MessageDialog.INFORMATION, new String[]{IDialogConstants.OK_LABEL}, 0,
				theToggleMessage, theToggleState);
		this.linkText = theUrl;
		this.linkRunnable = theLinkRunnable;
	}

	public MessageAndLinkDialogWithToggle(Shell theParentShell,
			String theDialogTitle, Image theDialogTitleImage,
			String theDialogMessage, int theDialogImageType,
			String[] theDialogButtonLabels, int theDefaultIndex,
			String theToggleMessage, boolean theToggleState) {
		super(theParentShell, theDialogTitle, theDialogTitleImage, theDialogMessage, theDialogImageType,
				theDialogButtonLabels, theDefaultIndex, theToggleMessage, theToggleState);
		// An empty string still passes through createCustomArea's wrapping and becomes "<a></a>".
		linkText = "";
        
	}

	@Override
	protected Control createCustomArea(Composite theParent) {
        link = new Link(theParent, SWT.WRAP);
        GridDataFactory.fillDefaults()
        .align(SWT.FILL, SWT.BEGINNING)
        .grab(true, false).hint(convertHorizontalDLUsToPixels(300), -1).applyTo(link);
        // Text that already contains "<a>" is used as is, so only the tagged part is clickable;
        // otherwise the whole text is wrapped, e.g. "Details" becomes "<a>Details</a>", and null
        // shows nothing.
        link.setText(linkText!=null? (linkText.contains("<a>")? linkText : ("<a>" + linkText + "</a>")) : "" ); 
        link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (linkRunnable != null) {
					try {
						linkRunnable.run();
					} catch (Exception ex) {
						CodeUI.getDefault().log(ex);
					}
					if (linkClosesDialog)
						close();	// only close dialog if there is a runnable to run
				}
					
			}
		});
		// The parent, not the link, is returned as the custom area control.
		return theParent;
	}

    /**
     * openError, openInformation and the first openWarning differ only in image type; none sets a
     * runnable, so their link is shown but does nothing when clicked.
     */
    public static void openError(Shell parent, String title, String message, String theUrl, String theToggleMessage, boolean theToggleState){
    	MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(parent, title, null, message, MessageDialog.ERROR, 
                new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, theToggleState);
    	dialog.setLinkText(theUrl);
        dialog.open();
    }
    
    public static void openInformation(Shell parent, String title, String message, String theUrl, String theToggleMessage, boolean theToggleState) {
        MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(parent, title, null, message, MessageDialog.INFORMATION, 
                new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, theToggleState);
    	dialog.setLinkText(theUrl);
        dialog.open();
    }
    
    public static void openWarning(Shell parent, String title, String message, String theUrl, String theToggleMessage, boolean theToggleState) {
        MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(parent, title, null, message, MessageDialog.WARNING, 
                new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, theToggleState);
        dialog.setLinkText(theUrl);
        dialog.open();
    }

    public static void openWarning(Shell theParent, String theTitle, String theMessage, String theUrl, 
    		Runnable theLinkRunnable, String theToggleMessage, boolean theToggleState, IPreferenceStore store, String key){
    	MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(theParent, theTitle, null, theMessage, MessageDialog.WARNING, 
                new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, theToggleState);
    	dialog.setLinkText(theUrl);
    	dialog.setLinkRunnable(theLinkRunnable);
    	// The store and key go to MessageDialogWithToggle, which uses them to persist the toggle
    	// state.
    	dialog.setPrefStore(store);
    	dialog.setPrefKey(key);
        dialog.open();
    }
    
    /**
     * Same as the second openWarning, but the caller picks the dialog image type, e.g.
     * MessageDialog.ERROR.
     */
    public static void open(Shell theParent, String theTitle, String theMessage, int theDialogImageType, String theUrl, 
    		Runnable theLinkRunnable, String theToggleMessage, boolean theToggleState, IPreferenceStore store, String key){
    	MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(theParent, theTitle, null, theMessage, theDialogImageType, 
                new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, theToggleState);
    	dialog.setLinkText(theUrl);
    	dialog.setLinkRunnable(theLinkRunnable);
    	dialog.setPrefStore(store);
    	dialog.setPrefKey(key);
        dialog.open();
    }

    /**
     * Here link is the displayed text and url the target, so the two can differ; url is wrapped in
     * a runnable that opens it through PlatformUIUtil.openLink.
     */
    public static void open(Shell theParent, String theTitle, String theMessage, int theDialogImageType, String link, 
    		final String url, String theToggleMessage, boolean theToggleState, IPreferenceStore store, String key){
    	Runnable runnable = new Runnable() {
			@Override
			public void run() {
				PlatformUIUtil.openLink(url);
			}
		};
    	open(theParent, theTitle, theMessage, theDialogImageType, link, runnable, theToggleMessage, theToggleState, store, key);
    }

	public void setLinkRunnable(Runnable theLinkRunnable) {
		this.linkRunnable = theLinkRunnable;
	}

	public void setLinkText(String theLinkText) {
		this.linkText = theLinkText;
	}
	
	public String getLinkText()
	{
		return this.linkText;
	}

	/**
	 * Pass false to keep the dialog open after the runnable has run.
	 */
	public void setLinkClosesDialog(boolean close) {
		this.linkClosesDialog = close;
	}


	
}
