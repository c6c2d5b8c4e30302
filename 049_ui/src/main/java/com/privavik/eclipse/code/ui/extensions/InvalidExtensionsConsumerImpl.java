/*
 * Handles the engine's report of invalid extensions by asking the user, once per extension, which
 * of them to disable. Incoming entries are filtered against a JSON list kept in
 * configuration-scope preferences, and the new ones are recorded as asked before any dialog
 * appears. The dialog waits for the welcome completable and then runs on the UI thread. Confirmed
 * choices are disabled one at a time in a background job, which schedules a single reload check
 * through ExtensionsUIService if any disable asked for a reload.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.api.IInvalidExtensionsConsumer;
import com.privavik.eclipse.code.core.engine.model.ViperExtensionInvalid;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class InvalidExtensionsConsumerImpl implements IInvalidExtensionsConsumer {

    @Override
    public void handleInvalidExtensions(ViperExtensionInvalid[] invalidExtensions) {

        // Converting to a set first drops duplicate entries in the incoming array.
        ViperExtensionInvalid[] filteredInvalidExtensions = 
            filterPreviouslyAskedExtensions(new HashSet<ViperExtensionInvalid>(Arrays.asList(invalidExtensions)));

        if(filteredInvalidExtensions == null || filteredInvalidExtensions.length == 0) {
            return;
        }

        // Nothing is shown before the welcome stage completes, and the callback may arrive off the
        // UI thread, so the dialog is opened through asyncExec.
        CodeUI.getWelcomeCompletable().thenRun(() -> {
            final Display display = Display.getDefault();
            if(display == null || display.isDisposed()) {
                // cannot handle without display
                return;
            }
            display.asyncExec(() -> {
                InvalidExtensionsDialog dialog = new InvalidExtensionsDialog(display.getActiveShell(), filteredInvalidExtensions);
                
                int open = dialog.open();
                
                // Cancelling or closing the dialog disables nothing, but those extensions stay
                // recorded as asked.
                if(open == Window.OK) {
                    Set<ViperExtensionInvalid> toDisable = dialog.getExtensionsToDisable();

                    if(toDisable != null && !toDisable.isEmpty()) {
                        disableExtensions(toDisable);
                    }
                }
            });
        });
    }

    /**
     * Filters out the already processed invalid extensions returning the ones that
     * still need processing
     */
    private ViperExtensionInvalid[] filterPreviouslyAskedExtensions(Set<ViperExtensionInvalid> invalidExtensions) {
        
        // Configuration scope keeps the record per installation configuration rather than per
        // workspace.
        IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
        String currentCheckedExtensions = node.get("checked.invalid.extensions", "");
        Set<ViperExtensionInvalid> alreadyChecked = processAlreadyValidatedExtensions(currentCheckedExtensions);

        // With stored {A, B} and incoming {B, C}, C is returned and the stored list becomes {A, B,
        // C}. Matching relies on the element type's equals and hashCode.
        invalidExtensions.removeAll(alreadyChecked);
        
        // concat lists and update user prefs
        alreadyChecked.addAll(invalidExtensions);

        String nextPrefValue = JsonUtil.toJson(alreadyChecked.toArray(new ViperExtensionInvalid[alreadyChecked.size()]));
        // A failure to save the preference is only logged; the filtered result is still returned,
        // so the dialog still appears.
        try {
            node.put("checked.invalid.extensions", nextPrefValue);
            node.flush();
        } catch(Throwable t) {
            CodeUI.getDefault().log(t);
        }

        return invalidExtensions.toArray(new ViperExtensionInvalid[invalidExtensions.size()]);
    }

    /**
     * From a stored invalid extension list returns a set of extensions mapping to check against
     */
    private Set<ViperExtensionInvalid> processAlreadyValidatedExtensions(String checkedExtensionIds) {
        // With no stored value, the method returns an empty mutable set, which the caller then
        // adds to.
        if(checkedExtensionIds == null || checkedExtensionIds.isEmpty()) {
            return new HashSet<ViperExtensionInvalid>();
        }

        ViperExtensionInvalid[] extensions = JsonUtil.fromJson(checkedExtensionIds, ViperExtensionInvalid[].class);
        Set<ViperExtensionInvalid> extensionSet = new HashSet<ViperExtensionInvalid>(Arrays.asList(extensions));

        return extensionSet;
    }

    /**
     * Disables the given extensions on a background job
     */
    private void disableExtensions(Set<ViperExtensionInvalid> toDisable) {
        final Job job = new Job("Disable invalid extensions") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                // A one-element array lets the lambda set the flag, because captured locals must
                // be effectively final.
                final boolean[] doReload = new boolean[1];

                for(ViperExtensionInvalid next : toDisable) {   
                        // Each disable is awaited before the next starts. whenComplete completes
                        // result on success or failure, so a failed disable does not stall the
                        // loop.
                        CompletableFuture<Void> result = new CompletableFuture<>();                      
                        CodeService.getService().
                            disableEntension(next.getId(), false).
                                thenAccept(reload -> {
                                    if (reload) {
                                        // reload once after all extensions are disabled
                                        doReload[0] = true;
                                    }
                                }).whenComplete((done, error) -> result.complete(null));
                        result.join();
                    }

                // The reload check runs once after all disables, not once per extension.
                if(doReload[0]) {
                    ExtensionsUIService.getInstance().scheduleReloadCheck();
                }

                return Status.OK_STATUS;
            }
        };

        // As a system job it does not appear in the progress UI, and it starts after a 150 ms
        // delay.
        job.setSystem(true);
        job.schedule(150L);
    }

}
