/*
 * Base for contributors that add a two-column block of controls to a launch configuration main tab
 * and tell the tab when the user edits them. Subclasses build widgets in internalCreateContents,
 * load them in internalInitializeFrom and save them in internalPerformApply. The final wrappers
 * use the initializing counter so that widget events fired while loading report no change, and
 * applying is skipped during loading. init must run before any change or layout is reported, since
 * mainTab is set only there.
 */
package com.privavik.eclipse.javascript.debug.ui.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractJSAppMainTabContributor implements
        IJSAppMainTabContributor {

    private IJSAppMainTab mainTab;
    private Composite contents;
    /**
     * Depth of nested initializeFrom calls. A counter keeps change reports off until the outermost
     * load ends, even if loading re-enters.
     */
    private int initializing;

    /**
     * Shared listener that subclasses attach to their widgets; each event it receives becomes a
     * contentChanged call.
     */
    protected final UpdateDialogListener updateDialogListener = new UpdateDialogListener();

    @Override
    public void init(IJSAppMainTab mainTab) {
        this.mainTab = mainTab;
    }

    protected void tabLayout() {
        mainTab.layout();
    }
    
    protected void contentChanged(){
        if(initializing == 0)
            mainTab.contentChanged();
    }
    
    @Override
    public Control getControl() {
        return contents;
    }

    @Override
    public final void initializeFrom(ILaunchConfiguration configuration)
            throws CoreException {
        // The finally block lowers the counter even when loading throws, so later edits are still
        // reported.
        initializing++;
        try {
            internalInitializeFrom(configuration);
        } finally {
            initializing--;
        }
    }

    @Override
    public final void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Nothing is written back while values are still being loaded.
        if(initializing > 0) return;
        internalPerformApply(configuration);
    }

    @Override
    public void createControls(Composite parent) {
        contents = new Composite(parent, SWT.NONE);
        // Two columns with no margins, so each row holds a caption and a field, as the TabUtils
        // helpers create them.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        contents.setLayout(layout);
        internalCreateContents(contents);                
    }

    protected abstract void internalCreateContents(Composite contents);

    protected abstract void internalInitializeFrom(
            ILaunchConfiguration configuration) throws CoreException;

    protected abstract void internalPerformApply(
            ILaunchConfigurationWorkingCopy configuration);

    protected class UpdateDialogListener implements SelectionListener,
            ModifyListener, ISelectionChangedListener {

        public void modifyText(ModifyEvent e) {
            contentChanged();
        }

        public void widgetSelected(SelectionEvent e) {
            contentChanged();
        }

        public void widgetDefaultSelected(SelectionEvent e) {
            contentChanged();
        }

        public void selectionChanged(SelectionChangedEvent event) {
            contentChanged();
        }

    }
    
}
