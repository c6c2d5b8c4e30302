/*
 * Implements the UI side of UIDelegationUtils by running JFace dialogs on the workbench display
 * thread for callers on any thread. Synchronous variants block through syncExec and pass the
 * answer back in a one-element array that the runnable writes. Asynchronous variants queue the
 * dialog with asyncExec and return at once. The link-dialog variant builds an instance-scope
 * preference store for the given bundle qualifier so the dialog can record its toggle under the
 * key, then saves that store.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.ui.dialog.MessageAndLinkDialogWithToggle;
import com.privavik.eclipse.core.ui.dialog.YesNoErrorDialog;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.core.util.UIUtil;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class UIDelegate implements UIDelegationUtils.IUIDelegate {

    public boolean openYesNoErrorDialog(String caption, String message, IStatus status) {
        // A final array lets the anonymous runnable hand its result back to this thread once
        // syncExec returns.
        final boolean[] yes = new boolean[1];
        final String title = caption;
        final String text = message;
        final IStatus uiStatus = status;
        UIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run() {
                // Counts as yes only when the dialog returns code 0.
                yes[0] = YesNoErrorDialog
                        .openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title, text, uiStatus) == 0;
            }
        });
        return yes[0];
    }

    public UIDelegationUtils.IReplaceSettings createReplaceSettings(String title, String messageFormat) {
        return new ReplaceSettings(title, messageFormat);
    }

    public boolean open(boolean sync, final UIDelegationUtils.DialogType kind, final String title, final String message) {
        if (sync) {
            final boolean ok[] = new boolean[1];
            UIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    // The enum's ordinal is passed as MessageDialog's kind constant, so DialogType
                    // must follow the same order as those constants. For example, ordinal 4 opens
                    // a warning and ordinal 1 an error.
                    ok[0] = MessageDialog.open(kind.ordinal(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            title, message, 0);
                }
            });
            return ok[0];
        } else {
            // The answer is not awaited, so this branch reports true whatever the user picks.
            UIUtil.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    MessageDialog.open(kind.ordinal(), PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            title, message, 0);
                }
            });
            return true;
        }
    }

    public void openMessageAndLinkDialogWithToggle(boolean sync, final String theTitle, final String theMessage,
            final UIDelegationUtils.DialogType dialogType, final String link, final String url, final String theToggleMessage,
            final boolean theToggleState, final String bundleQualifier, final String key) {
        if (sync) {
            UIUtil.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run() {
                    // A new store is created on each call, and the dialog records the toggle state
                    // in it under key.
                    ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, bundleQualifier);
                    MessageAndLinkDialogWithToggle.open(UIUtil.getActiveShell(), theTitle, theMessage,
                            dialogType.ordinal(), link, url, theToggleMessage, theToggleState, store, key);
                    // Runs after the dialog closes, because JFace dialogs block on open, and
                    // writes the toggle choice to disk. A failed save is only logged.
                    try {
                        store.save();
                    } catch (IOException e) {
                        CommonUI.getDefault().log(e);
                    }
                }
            });
        } else {
            // Does the same work, but queued for later, so the caller returns before the dialog
            // appears.
            UIUtil.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    ScopedPreferenceStore store = new ScopedPreferenceStore(InstanceScope.INSTANCE, bundleQualifier);
                    MessageAndLinkDialogWithToggle.open(UIUtil.getActiveShell(), theTitle, theMessage,
                            dialogType.ordinal(), link, url, theToggleMessage, theToggleState, store, key);
                    try {
                        store.save();
                    } catch (IOException e) {
                        CommonUI.getDefault().log(e);
                    }
                }
            });
        }
    }
}
