/*
 * Contract for a block of controls on the launch configuration main tab. It receives the tab
 * through init, builds its controls under a parent, loads from and saves to a configuration, and
 * reports a validation result as a String.
 */
package com.privavik.eclipse.javascript.debug.ui.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A contributor that adds controls to the Main tab in the launch configuration
 * dialog.
 * 
 */
public interface IJSAppMainTabContributor {

    /**
     * Gives the contributor the owning tab, which it can ask to re-layout or notify of changes.
     */
    public void init(IJSAppMainTab mainTab);
    
    public void createControls(Composite parent);
    
    public Control getControl();
    
    public void initializeFrom(ILaunchConfiguration config)
            throws CoreException;

    public void performApply(ILaunchConfigurationWorkingCopy config);
    
    public String validate(ILaunchConfiguration config) throws CoreException;

}
