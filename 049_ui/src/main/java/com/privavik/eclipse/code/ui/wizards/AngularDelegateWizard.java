/*
 * Stands in as the Angular new-project wizard and forwards every INewWizard call to one wrapped
 * wizard that is chosen when it is constructed. The constructor looks through contributions to the
 * code.ui.wizards.delegate extension point for entries of type ANGULAR and takes the advanced
 * wizard from each one's delegate. If none gives a wizard, it falls back to
 * AngularCodeMixNewProjectWizard. All wizard state lives in the wrapped instance.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.IWizardDelegate;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class AngularDelegateWizard implements INewWizard {

    /**
     * Wrapped wizard. After the constructor it is never null, because of the fallback below.
     */
    private INewWizard wizard;

    public AngularDelegateWizard() {
        IConfigurationElement[] ces = Platform.getExtensionRegistry()
                .getConfigurationElementsFor("code.ui.wizards.delegate");
        if (ces != null) {
            for (IConfigurationElement ce : ces) {
                try {
                    // The constant is on the left, so an entry with no type attribute simply fails
                    // to match instead of throwing.
                    if ("ANGULAR".equals(ce.getAttribute("type"))) {
                        IWizardDelegate delegate = (IWizardDelegate) ce
                                .createExecutableExtension("class");

                        // Each matching entry overwrites this field, so the last match wins. A
                        // later delegate that returns null also clears an earlier result and sends
                        // the constructor to the fallback.
                        wizard = delegate.getAdvancedWizard();

                    }
                } catch (Exception e) {
                    // A contribution whose class can't be created or cast is logged and skipped,
                    // and the loop goes on to the remaining entries.
                    CodeUI.getDefault().log(e);
                }
            }
        }
        // Used when there are no matching contributions, all of them failed, or the last match
        // returned null.
        if (wizard == null) {
            wizard = new AngularCodeMixNewProjectWizard();
        }

    }

    /**
     * This and every method below only forward to the wrapped wizard, so pages, buttons and finish
     * behaviour all come from whichever wizard was chosen.
     */
    @Override
    public void addPages() {
        wizard.addPages();
    }

    @Override
    public boolean canFinish() {
        return wizard.canFinish();
    }

    @Override
    public void createPageControls(Composite pageContainer) {
        wizard.createPageControls(pageContainer);
    }

    @Override
    public void dispose() {
        wizard.dispose();
    }

    @Override
    public IWizardContainer getContainer() {
        return wizard.getContainer();
    }

    @Override
    public Image getDefaultPageImage() {
        return wizard.getDefaultPageImage();
    }

    @Override
    public IDialogSettings getDialogSettings() {
        return wizard.getDialogSettings();
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        return wizard.getNextPage(page);
    }

    @Override
    public IWizardPage getPage(String pageName) {
        return wizard.getPage(pageName);
    }

    @Override
    public int getPageCount() {
        return wizard.getPageCount();
    }

    @Override
    public IWizardPage[] getPages() {
        return wizard.getPages();
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        return wizard.getPreviousPage(page);
    }

    @Override
    public IWizardPage getStartingPage() {
        return wizard.getStartingPage();
    }

    @Override
    public RGB getTitleBarColor() {
        return wizard.getTitleBarColor();
    }

    @Override
    public String getWindowTitle() {
        return wizard.getWindowTitle();
    }

    @Override
    public boolean isHelpAvailable() {
        return wizard.isHelpAvailable();
    }

    @Override
    public boolean needsPreviousAndNextButtons() {
        return wizard.needsPreviousAndNextButtons();
    }

    @Override
    public boolean needsProgressMonitor() {
        return wizard.needsProgressMonitor();
    }

    @Override
    public boolean performCancel() {
        return wizard.performCancel();
    }

    @Override
    public boolean performFinish() {
        return wizard.performFinish();
    }

    @Override
    public void setContainer(IWizardContainer wizardContainer) {
        wizard.setContainer(wizardContainer);
    }

    /**
     * Forwarding init means the wrapped wizard, not this wrapper, receives the workbench and the
     * selection.
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        wizard.init(workbench, selection);
    }

}
