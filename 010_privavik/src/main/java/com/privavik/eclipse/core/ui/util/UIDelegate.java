/*
 * Implements the UI delegate by moving each dialog request onto the workbench display thread. With
 * sync true, the caller blocks in syncExec until the runnable has run and can read the dialog's
 * answer; otherwise asyncExec queues the runnable and the method returns at once. Answers leave
 * the UI runnable through a one-element array or, in the last method, the open field. The toggle
 * variants build an instance-scope preference store for the given bundle qualifier, hand it and
 * the key to the dialog, then save it and log any IOException. DialogType values reach every
 * dialog as their ordinals.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.PlatformCommonUI;
import com.privavik.eclipse.core.ui.dialog.MessageAndLinkDialogWithToggle;
import com.privavik.eclipse.core.ui.dialog.TextAreaMessageAndLinkDialogWithToggle;
import com.privavik.eclipse.core.ui.dialog.TextAreaMessageDialog;
import com.privavik.eclipse.core.ui.dialog.TextAreaMessageDialogWithToggle;
import com.privavik.eclipse.core.ui.dialog.YesNoErrorDialog;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.UIDelegationUtils.DialogType;
import com.privavik.eclipse.core.util.UIDelegationUtils.IReplaceSettings;
import com.privavik.eclipse.core.util.UIDelegationUtils.IUIDelegate;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class UIDelegate implements IUIDelegate {

    /**
     * Holds the result of the last dialog opened by the seven-argument
     * openTextAreaMessageWithToggle. It is written on the UI thread and read by the caller once
     * syncExec returns.
     */
    private Boolean open;

    /**
     * Always blocks, and returns true only when the error dialog returns button index 0; any other
     * index counts as no.
     */
    public boolean openYesNoErrorDialog(final String title,
		    final String message, final IStatus status) {
	// An anonymous Runnable cannot assign a captured local, so the result travels back through a
	// one-element array filled on the UI thread.
	final boolean[] yes = new boolean[1];
	PlatformUIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {

	    public void run() {
		yes[0] = YesNoErrorDialog.openError(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), title,
				message, status) == 0;
	    }
	});
	return yes[0];
    }

    public IReplaceSettings createReplaceSettings(String title, String message) {
	return new ReplaceSettings(title, message);
    }

    /**
     * The ordinal of kind is passed as MessageDialog's kind argument, so the DialogType constant
     * at position n opens MessageDialog kind n. Reordering the enum therefore changes which dialog
     * appears.
     */
    public boolean open(boolean sync, final DialogType kind,
		    final String title, final String message) {
	if (sync) {
	    final boolean[] ok = new boolean[1];
	    PlatformUIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
		    public void run() {
			    ok[0] = MessageDialog.open(
					    kind.ordinal(), PlatformUI
							    .getWorkbench()
							    .getActiveWorkbenchWindow()
							    .getShell(), title, message,
							    MessageDialog.NONE);
		    }
	    });
	    // MessageDialog.open reports true for OK or Yes and false otherwise.
	    return ok[0];
	} else {
	    PlatformUIUtil.getWorkbench().getDisplay().asyncExec(new Runnable() {
		    public void run() {
			    MessageDialog.open(kind.ordinal(), PlatformUI
					    .getWorkbench()
					    .getActiveWorkbenchWindow()
					    .getShell(), title, message,
					    MessageDialog.NONE);
		    }
	    });
	    // The dialog has not run yet, so this true says nothing about the user's choice.
	    return true;
	}
    }

    /**
     * Shows a message dialog with a link and a toggle and returns nothing in either mode. The
     * dialog gets the store and key, and whatever it has written there is saved once open returns.
     */
    public void openMessageAndLinkDialogWithToggle(boolean sync,
	    final String theTitle, final String theMessage, 
	    final DialogType dialogType, final String link, final String url, 
	    final String theToggleMessage, final boolean theToggleState,
	    final String bundleQualifier, final String key) {
        if (sync) {
            PlatformUIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    // A fresh store is built for each call on the UI thread. Because save follows
                    // open, it persists the values the dialog wrote to the store by then.
                    ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
                            bundleQualifier);
                    MessageAndLinkDialogWithToggle.open(PlatformUIUtil.getActiveShell(), 
                            theTitle,
                            theMessage,
                            dialogType.ordinal(), 
                            link,
                            url, 
                            theToggleMessage,
                            theToggleState,
                            store, key);
                    // Save failures are logged through the plugin and not rethrown, so the caller
                    // never sees them; in async mode it has already returned.
                    try {
                        store.save();
                    } catch (IOException e) {
                        PlatformCommonUI.getDefault().log(e);
                    }
                }
            });
        } else {
            // In async mode the same steps are queued on the UI thread, and the method returns
            // before they run.
            PlatformUIUtil.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
                            bundleQualifier);
                    MessageAndLinkDialogWithToggle.open(PlatformUIUtil.getActiveShell(), 
                	    theTitle,
                	    theMessage,
                	    dialogType.ordinal(), 
                	    link,
                	    url, 
                	    theToggleMessage,
                	    theToggleState,
                	    store, key);
                    try {
                	store.save();
                    } catch (IOException e) {
			PlatformCommonUI.getDefault().log(e);
                    }
                }
            });
        }
    }
    
    /**
     * Follows the same flow as openMessageAndLinkDialogWithToggle, but opens the text-area variant
     * of the link dialog.
     */
    public void openTextAreaMessageAndLinkDialogWithToggle(
    		boolean sync, 
    		final String theTitle, 
    		final String theMessage, 
	    	final DialogType dialogType, 
	    	final String link, 
	    	final String url, 
	    	final String theToggleMessage, 
	    	final boolean theToggleState,
	    	final String bundleQualifier, 
	    	final String key) {
        if (sync) {
            PlatformUIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
                            bundleQualifier);
                    TextAreaMessageAndLinkDialogWithToggle.open(
                    		PlatformUIUtil.getActiveShell(), 
                    		theTitle,
                    		theMessage,
                    		dialogType.ordinal(), 
                    		link,
                    		url, 
                    		theToggleMessage,
                    		theToggleState,
                    		store, key);
                    try {
                        store.save();
                    } catch (IOException e) {
                        PlatformCommonUI.getDefault().log(e);
                    }
                }
            });
        } else {
            PlatformUIUtil.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
                            bundleQualifier);
                    TextAreaMessageAndLinkDialogWithToggle.open(PlatformUIUtil.getActiveShell(), 
                	    theTitle,
                	    theMessage,
                	    dialogType.ordinal(), 
                	    link,
                	    url, 
                	    theToggleMessage,
                	    theToggleState,
                	    store, key);
                    try {
                	store.save();
                    } catch (IOException e) {
			PlatformCommonUI.getDefault().log(e);
                    }
                }
            });
        }
    }

    /**
     * Works like open, with an extra text area passed to TextAreaMessageDialog. The sync path
     * returns the dialog's boolean result, and the async path returns true before the dialog runs.
     */
    public boolean openTextAreaMessage(boolean sync, final DialogType kind,
		final String title, final String message, final String textArea) {
	if (sync) {
	    final boolean[] ok = new boolean[1];
	    PlatformUIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
		    public void run() {
			    ok[0] = TextAreaMessageDialog.open(
					    kind.ordinal(), PlatformUI
							    .getWorkbench()
							    .getActiveWorkbenchWindow()
							    .getShell(), title, message,
							    textArea, MessageDialog.NONE);
		    }
	    });
	    return ok[0];
	} else {
	    PlatformUIUtil.getWorkbench().getDisplay().asyncExec(new Runnable() {
		    public void run() {
			    TextAreaMessageDialog.open(kind.ordinal(), PlatformUI
					    .getWorkbench()
					    .getActiveWorkbenchWindow()
					    .getShell(), title, message,
					    textArea, MessageDialog.NONE);
		    }
	    });
	    return true;
	}
    }

    /**
     * Persists the toggle through a preference store as the link variants do. Note that this
     * dialog takes key before store in its argument list.
     */
    public void openTextAreaMessageWithToggle(boolean sync, final DialogType kind, final String title,
	    final String message, final String textArea, 
	    final String theToggleMessage, final boolean theToggleState,
	    final String bundleQualifier, final String key) {
        if (sync) {
            PlatformUIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE,
                            bundleQualifier);
                    TextAreaMessageDialogWithToggle.open(PlatformUIUtil.getActiveShell(), title, 
                            message, textArea, kind.ordinal(),
                            theToggleMessage,
                            theToggleState, key, store);
                    try {
                        store.save();
                    } catch (IOException e) {
                        PlatformCommonUI.getDefault().log(e);
                    }
                }
            });
        } else {
            PlatformUIUtil.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    ScopedPreferenceStore store = new ScopedPreferenceStore(
                	    InstanceScope.INSTANCE, bundleQualifier);
                    TextAreaMessageDialogWithToggle.open(
					    PlatformUIUtil.getActiveShell(), title,
					    message, textArea, kind.ordinal(),
					    theToggleMessage, theToggleState, key,
                	    store);
                    try {
                        store.save();
                    } catch (IOException e) {
                	PlatformCommonUI.getDefault().log(e);
                    }
                }
            });
        }
    }

    /**
     * This toggle variant uses no store: the dialog's Boolean result is returned instead of saved.
     * Both branches use syncExec, so the caller waits whatever sync says.
     */
    public Boolean openTextAreaMessageWithToggle(boolean sync,
		final DialogType kind, final String title, final String message,
		final String textArea, final String theToggleMessage,
		final boolean theToggleState) {
	if (sync) {
	    PlatformUIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
		    public void run() {
			    // The result goes into the open field, which the Runnable can assign. The caller
			    // reads it at the return after syncExec completes.
			    open = TextAreaMessageDialogWithToggle.open(PlatformUIUtil.getActiveShell(),
					    title, message, textArea,
					    kind.ordinal(), theToggleMessage,
					    theToggleState);
		    }
	    });
	} else {
	    PlatformUIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
		    public void run() {
			    open = TextAreaMessageDialogWithToggle.open(PlatformUIUtil.getActiveShell(),
					    title, message, textArea,
					    kind.ordinal(), theToggleMessage,
					    theToggleState);
		    }
	    });
	}
	return open;
    }
}
