/*
 * Gives workbench action delegates the same check-before-run behaviour. run validates through
 * LicenseChecker's delegate variant and calls the action's own run only on success. runWithEvent
 * funnels into that same path. By default every selection change also triggers a check, whose
 * result is discarded. Only the failure-message flag reaches the checker, and init and dispose are
 * empty hooks for subclasses.
 */
package com.privavik.eclipse.code.ui.action;

import com.privavik.eclipse.code.LicenseChecker;
import com.privavik.eclipse.code.ViperCore;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;

public abstract class LicenseValidatingActionDelegate implements IActionDelegate2 {
    
    private static final boolean DEFAULT_DISPLAY_FAILURE = true;
    private static final boolean DEFAULT_DISABLE_ON_FAILURE = true;
    private static final boolean DEFAULT_VALIDATE_ON_SELECTION = true;
    
    /**
     * On by default here, unlike the plain action class, so each selectionChanged call runs a
     * check.
     */
    private boolean validateOnSelectionChange = DEFAULT_VALIDATE_ON_SELECTION;
    private boolean allowEnablement = DEFAULT_DISABLE_ON_FAILURE;
    private boolean displayFailureMessage = DEFAULT_DISPLAY_FAILURE;
    
    /**
     * A failed check returns before action.run(), so the IAction's own run is skipped.
     */
    public void run(IAction action) {
        if(!preRunValidate()) {
            return;
        }
        action.run();
    }

    /**
     * The event is ignored; routing through run(action) keeps a single validation point.
     */
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }
    
    public boolean preRunValidate() {
        return checkLicense();
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        if(shouldValidateOnSelectionChange()) {
            checkLicense();
        }
    }
    
    public void init(IAction action) {
        // do nothing by default
    }

    public void dispose() {
        // do nothing by default
    }
    
    public boolean shouldValidateOnSelectionChange() {
        return validateOnSelectionChange;
    }
    
    protected void setShouldValidateOnSelectionChange(boolean validate) {
        validateOnSelectionChange = validate;
    }
    
    public boolean shouldDisplayFailureMessage() {
        return displayFailureMessage;
    }
    
    public void setShouldDisplayFailureMessage(boolean display) {
        displayFailureMessage = display;
    }
    
    public void setActionEnabled(IAction action, boolean enabled) {
        action.setEnabled(enabled);
    }
    
    public boolean shouldAllowEnablement() {
        return allowEnablement;
    }
    
    protected void setShouldAllowEnablement(boolean allow) {
        allowEnablement = allow;
    }
    
    /**
     * Reads displayFailureMessage at call time, so setShouldDisplayFailureMessage applies to the
     * next run or selection change.
     */
    final boolean checkLicense() {
        return validateLicense(displayFailureMessage);
    }

    final boolean validateLicense(boolean display) {
        return LicenseChecker.validateLicenseForDelegate(displayFailureMessage);
    }
    
    final String getLicenseDescription() {
    	return ViperCore.getDefault().getLicenseDescription();
    }

}
