/*
 * Wraps a JFace action so that runs through run(IAction) or runWithEvent first ask LicenseChecker
 * to validate the license, and stop without doing anything when that check returns false.
 * Subclasses put the real work in basicRun. The final run() calls basicRun with no check, so a
 * caller that bypasses those two entry points also bypasses validation. Per-instance flags are
 * passed to LicenseChecker with each check and are read at call time, so setters apply to the next
 * run. The message flag decides whether a failure message is wanted, and the disable flag whether
 * disabling is wanted; a third flag decides whether selection changes also trigger a check.
 */
package com.privavik.eclipse.code.ui.action;

import com.privavik.eclipse.code.LicenseChecker;
import com.privavik.eclipse.code.ViperCore;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;

public abstract class LicenseValidatingAction extends Action {
    
    private static final boolean DISABLED_BY_DEFAULT = false;
    private static final boolean ENABLED_BY_DEFAULT = true;
    
    private static final boolean VALIDATE_ON_START = true;
    private static final boolean VALIDATE_ON_RUN = true;
    
    /**
     * Off by default, so selectionChanged does nothing until a subclass turns it on; the other
     * three flags start on.
     */
    private boolean validateOnSelectionChange = DISABLED_BY_DEFAULT;
    private boolean allowEnablement = ENABLED_BY_DEFAULT;
    private boolean displayFailureMessage = ENABLED_BY_DEFAULT;
    private boolean disableOnFailure = ENABLED_BY_DEFAULT;
    
    public LicenseValidatingAction() {
        super();
    }

    public LicenseValidatingAction(String text) {
        super(text);
    }

    public LicenseValidatingAction(String text, ImageDescriptor image) {
        super(text, image);
    }

    public LicenseValidatingAction(String text, int style) {
        super(text, style);
    }
    
    public abstract void basicRun();
    
    /**
     * A false result returns before run(), so basicRun is not reached for this invocation.
     */
    public void run(IAction action) {
        if(VALIDATE_ON_RUN) {
            if(!preRunValidate()) {
                return;
            }
        }
        run();
    }

    /**
     * Overrides the JFace entry point used for menu and toolbar invocations, which would otherwise
     * call run() directly and skip the check; the event itself is not used.
     */
    public void runWithEvent(Event event) {
        if(VALIDATE_ON_RUN) {
            if(!preRunValidate()) {
                return;
            }
        }
        run();
    }
    
    /**
     * Final, so subclasses cannot put work anywhere but basicRun; no check happens here.
     */
    public final void run() {
        basicRun();
    }
    
    public boolean preRunValidate() {
        return checkLicense();
    }
    
    /**
     * Unlike checkLicense, this always passes false for disabling on failure and ignores the
     * result, so a selection-triggered check cannot stop anything by itself.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if(shouldValidateOnSelectionChange()) {
            validateLicense(displayFailureMessage, false);
        }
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
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
    
    public boolean shouldAllowEnablement() {
        return allowEnablement;
    }
    
    protected void setShouldAllowEnablement(boolean allow) {
        allowEnablement = allow;
    }
    
    protected void setShouldDisableOnFailure(boolean disable) {
        disableOnFailure = disable;
    }
    
    /**
     * Uses the current flags, e.g. after setShouldDisableOnFailure(false) a failed check still
     * returns false but asks LicenseChecker not to disable.
     */
    final boolean checkLicense() {
        return validateLicense(displayFailureMessage, disableOnFailure);
    }

    final boolean validateLicense(boolean displayFailure, boolean disableOnFail) {
        return LicenseChecker.validateLicense(displayFailure, disableOnFail);
    }
    
    final String getLicenseDescription() {
    	return ViperCore.getDefault().getLicenseDescription();
    }

}
