/*
 * Shows a warning dialog about debugged Node.js processes that do not exit, and hands out a shared
 * tab selector for WIP debugging. Both the check and the display run later on the display thread.
 * A non-empty string stored under PREF_SHOW_NEVERENDING_PROCESS_BUG_INFO stops the dialog from
 * being shown on later calls.
 */
package com.privavik.eclipse.javascript.debug.wip.ui;

import com.privavik.eclipse.core.ui.dialog.MessageAndLinkDialogWithToggle;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.IUIProviderDelegate;
import com.privavik.eclipse.javascript.debug.wip.ui.internal.DialogBasedTabSelector;

import org.chromium.debug.core.model.WipTabSelector;

/**
 * UI functionality provider implementation.
 * 
 */
public class UIProviderDelegate implements IUIProviderDelegate {
    /**
     * Preference to indicate whether the node.js process hang is reported.
     */
    private static final String PREF_SHOW_NEVERENDING_PROCESS_BUG_INFO = "nodejs.neverendingprocess.info2";
        
    @Override
    public WipTabSelector getWipTabSelector() {
        // Returns the same shared selector instance on every call rather than creating one.
        return DialogBasedTabSelector.WIP_INSTANCE;
    }
    
    public void showNodeNeverendingProcessBugInfo() {
        // asyncExec queues the work on the display thread and returns at once, so callers need not
        // be on the UI thread and do not wait for the dialog.
        PlatformUIUtil.getActiveShell().getDisplay().asyncExec(new Runnable(){
            public void run() {
                String dontShow = 
                    WipDebugPluginUI.getDefault().getPreferenceStore().getString(PREF_SHOW_NEVERENDING_PROCESS_BUG_INFO);
                // Any non-empty value counts as "don't show"; an unset key reads as an empty
                // string from the preference store, so the dialog appears.
                if (dontShow != null && !dontShow.isEmpty()) {
                    return; //don't show the dialog
                }
                // The toggle gets the same preference store and key that the check above reads,
                // which is where a ticked "Do not show this dialog again" must be stored for later
                // calls to return early.
                MessageAndLinkDialogWithToggle.openWarning(
                        PlatformUIUtil.getActiveShell(),
                        "Node.js Debugging",
                        "In Node.js 0.11.15 and higher, processes being debugged never end." +
                        " We have added a probe, which terminates a process if node.js side of the debugger becomes unresponsive." +
                        " You can disable that behaviour on launch configuration page." +
                        " If you do so, to end your debugging session, you will have to manually terminate the process in the" +
                        " Console/Debug view or select Run > Terminate.", 
                        "This issue is filed on Github: <a>https://github.com/joyent/node/issues/25358</a>" +
                        " and we encourage you to vote for a fix." +
                        " Please check Webclipse documentation for more details.",
                        new Runnable(){
                            public void run() {
                                PlatformUIUtil.openLink("https://github.com/joyent/node/issues/25358");
                            }
                        },
                        "Do not show this dialog again",
                        true,
                        WipDebugPluginUI.getDefault().getPreferenceStore(),
                        PREF_SHOW_NEVERENDING_PROCESS_BUG_INFO);
            }}
            );
    }
}
