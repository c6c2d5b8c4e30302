/*
 * Shows a JFace message dialog with a remember-toggle and a clickable hyperlink placed under the
 * message. The static helpers build the dialog, then set the link text, an optional click action
 * and an optional preference store and key, and only then open it. The setters must run before
 * open because the link widget reads linkText just once, when the custom area is created. A click
 * runs linkRunnable and logs any exception it throws, then closes the dialog unless
 * setLinkClosesDialog(false) was called. The URL variant of open wraps the URL in a runnable that
 * passes it to UIUtil.openLink.
 */
package com.privavik.eclipse.core.ui.dialog;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.util.UIUtil;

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
 *  Message dialog with a toggle and a hyperlink below the message.
 */

public class MessageAndLinkDialogWithToggle extends MessageDialogWithToggle {
    /**
     * Read once in createCustomArea, so changing it after the dialog is open does not update the
     * shown link.
     */
    private String linkText;
    private Hyperlink link;
    /**
     * Read at click time, so it can still be replaced while the dialog is open. When it is null,
     * clicking the link does nothing and the dialog stays open.
     */
    private Runnable linkRunnable = null;
    /**
     * When true, a click closes the dialog after the action has run, even if the action threw.
     */
    private boolean linkClosesDialog = true;

    /**
     * Always builds an information dialog with a single OK button, which is the default button at
     * index 0.
     */
    public MessageAndLinkDialogWithToggle(Shell theShell, String theTitle, String theMessage, String theLinkText,
            Runnable theLinkRunnable, String theToggleMessage, boolean theToggleState) {
        super(theShell, theTitle, null, theMessage, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL },
                0, theToggleMessage, theToggleState);
        this.linkText = theLinkText;
        this.linkRunnable = theLinkRunnable;
    }

    /**
     * Leaves the link empty and without an action, so callers must set both through the setters
     * before calling open.
     */
    public MessageAndLinkDialogWithToggle(Shell theParentShell, String theDialogTitle, Image theDialogTitleImage,
            String theDialogMessage, int theDialogImageType, String[] theDialogButtonLabels, int theDefaultIndex,
            String theToggleMessage, boolean theToggleState) {
        super(theParentShell, theDialogTitle, theDialogTitleImage, theDialogMessage, theDialogImageType,
                theDialogButtonLabels, theDefaultIndex, theToggleMessage, theToggleState);
        this.linkText = "";
    }

    @Override
    protected Control createCustomArea(Composite theParent) {
        link = new Hyperlink(theParent, SWT.NONE);

        GridData data = new GridData(SWT.NONE);

        // The link spans two columns of the parent's grid and starts at the left edge.
        data.horizontalSpan = 2;
        data.horizontalAlignment = SWT.BEGINNING;
        link.setLayoutData(data);

        // A null text shows an empty link instead of passing null to the widget.
        link.setText(linkText != null ? linkText : "");

        link.setUnderlined(true);
        link.setForeground(theParent.getDisplay().getSystemColor(SWT.COLOR_BLUE));

        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent theE) {
                if (linkRunnable != null) {
                    // Exceptions from the action are logged rather than propagated out of the
                    // listener, and the close check below still runs afterwards.
                    try {
                        linkRunnable.run();
                    } catch (Exception ex) {
                        CommonUI.getDefault().log(ex);
                    }

                    if (linkClosesDialog) {
                        close();
                    }
                }
            }
        });
        return theParent;
    }

    /**
     * Sets link text but no action, as do openInformation and the first openWarning, so clicking
     * the link in these dialogs does nothing and leaves them open.
     */
    public static void openError(Shell parent, String title, String message, String theUrl, String theToggleMessage,
            boolean theToggleState) {
        MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(parent, title, null, message,
                MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, theToggleState);
        dialog.setLinkText(theUrl);
        dialog.open();
    }

    public static void openInformation(Shell parent, String title, String message, String theUrl,
            String theToggleMessage, boolean theToggleState) {
        MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(parent, title, null, message,
                MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage,
                theToggleState);
        dialog.setLinkText(theUrl);
        dialog.open();
    }

    public static void openWarning(Shell parent, String title, String message, String theUrl, String theToggleMessage,
            boolean theToggleState) {
        MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(parent, title, null, message,
                MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, theToggleState);
        dialog.setLinkText(theUrl);
        dialog.open();
    }

    /**
     * Besides the link action, this passes the store and key to the base class so it can record
     * the toggle state under that key.
     */
    public static void openWarning(Shell theParent, String theTitle, String theMessage, String theUrl,
            Runnable theLinkRunnable, String theToggleMessage, boolean theToggleState, IPreferenceStore store,
            String key) {
        MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(theParent, theTitle, null,
                theMessage, MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage,
                theToggleState);

        dialog.setLinkText(theUrl);
        dialog.setLinkRunnable(theLinkRunnable);
        dialog.setPrefStore(store);
        dialog.setPrefKey(key);
        dialog.open();
    }

    /**
     * General form of the helpers: theDialogImageType is one of MessageDialog's kind constants,
     * such as MessageDialog.ERROR or MessageDialog.WARNING.
     */
    public static void open(Shell theParent, String theTitle, String theMessage, int theDialogImageType, String theUrl,
            Runnable theLinkRunnable, String theToggleMessage, boolean theToggleState, IPreferenceStore store,
            String key) {
        MessageAndLinkDialogWithToggle dialog = new MessageAndLinkDialogWithToggle(theParent, theTitle, null,
                theMessage, theDialogImageType, new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage,
                theToggleState);

        dialog.setLinkText(theUrl);
        dialog.setLinkRunnable(theLinkRunnable);
        dialog.setPrefStore(store);
        dialog.setPrefKey(key);
        dialog.open();
    }

    /**
     * Here link is the text that is displayed and url is the target, which is captured by the
     * runnable and opened only when the link is clicked.
     */
    public static void open(Shell theParent, String theTitle, String theMessage, int theDialogImageType, String link,
            final String url, String theToggleMessage, boolean theToggleState, IPreferenceStore store, String key) {
        Runnable runnable = new Runnable() {
            public void run() {
                UIUtil.openLink(url);
            }
        };
        open(theParent, theTitle, theMessage, theDialogImageType, link, runnable, theToggleMessage, theToggleState,
                store, key);
    }

    public void setLinkRunnable(Runnable theLinkRunnable) {
        this.linkRunnable = theLinkRunnable;
    }

    public void setLinkText(String theLinkText) {
        this.linkText = theLinkText;
    }

    public String getLinkText() {
        return linkText;
    }

    /**
     * Pass false to keep the dialog open after the link action has run.
     */
    public void setLinkClosesDialog(boolean close) {
        linkClosesDialog = close;
    }
}
